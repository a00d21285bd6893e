/*
 * Button callback that stores an activity and a finish flag. On click it closes the dialog and
 * passes both values to RetrofitManager.loadVehicles.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog callback that loads the vehicles again, passing on whether the activity finishes after.
 */
final class BooleanActivityDialogCallback implements MaterialDialog.SingleButtonCallback {
    private final boolean finishActivity;
    private final Activity activity;

    public BooleanActivityDialogCallback(boolean finishActivity, Activity activity) {
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();

        // The dialog is dismissed before the load is started, so it is closed whatever
        // loadVehicles then does.
        RetrofitManager.loadVehicles(this.activity, this.finishActivity);
    }
}
