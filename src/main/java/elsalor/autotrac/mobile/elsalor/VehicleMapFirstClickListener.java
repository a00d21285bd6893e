package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

/**
 * First of two dialog listeners for VehicleMapActivity; it confirms the availability change and
 * its sibling cancels it.
 */
final class VehicleMapFirstClickListener implements DialogInterface.OnClickListener {

    private final Object activity;

    private final void handleClick(DialogInterface dialog, int which) {
        ((VehicleMapActivity) activity).onVisibilityConfirmed(dialog, which);
    }

    /**
     * Must be a VehicleMapActivity; a wrong type fails only when the dialog button is clicked.
     */
    public VehicleMapFirstClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
