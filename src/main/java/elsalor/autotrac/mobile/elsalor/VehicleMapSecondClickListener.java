package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

/**
 * Second VehicleMapActivity dialog listener; it calls handler lambda$1 and its sibling calls
 * lambda$0.
 */
final class VehicleMapSecondClickListener implements DialogInterface.OnClickListener {

    private final Object activity;

    private final void handleClick(DialogInterface dialog, int which) {
        ((VehicleMapActivity) activity)._lambda$_elsalor_autotrac_mobile_elsalor_VehicleMapActivity_lambda$1(dialog, which);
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
