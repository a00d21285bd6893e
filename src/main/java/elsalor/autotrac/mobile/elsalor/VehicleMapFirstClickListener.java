package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

/**
 * First of two dialog listeners for VehicleMapActivity; it confirms the availability change and
 * its sibling cancels it.
 */
final class VehicleMapFirstClickListener implements DialogInterface.OnClickListener {

    private final VehicleMapActivity activity;

    private final void handleClick(DialogInterface dialog, int which) {
        activity.onVisibilityConfirmed(dialog, which);
    }

    public VehicleMapFirstClickListener(VehicleMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
