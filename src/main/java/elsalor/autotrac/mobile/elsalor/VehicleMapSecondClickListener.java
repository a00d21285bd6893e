package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

/**
 * Second VehicleMapActivity dialog listener; it cancels the availability change and its sibling
 * confirms it.
 */
final class VehicleMapSecondClickListener implements DialogInterface.OnClickListener {

    private final Object activity;

    private final void handleClick(DialogInterface dialog, int which) {
        ((VehicleMapActivity) activity).onVisibilityCanceled(dialog, which);
    }

    /**
     * Must be a VehicleMapActivity; the cast is deferred until the click.
     */
    public VehicleMapSecondClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
