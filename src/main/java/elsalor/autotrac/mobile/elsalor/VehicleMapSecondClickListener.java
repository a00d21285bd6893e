package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

/**
 * Second VehicleMapActivity dialog listener; it cancels the availability change and its sibling
 * confirms it.
 */
final class VehicleMapSecondClickListener implements DialogInterface.OnClickListener {

    private final VehicleMapActivity activity;

    private final void handleClick(DialogInterface dialog, int which) {
        activity.onVisibilityCanceled(dialog, which);
    }

    public VehicleMapSecondClickListener(VehicleMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
