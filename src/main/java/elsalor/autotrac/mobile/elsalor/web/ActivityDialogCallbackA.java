package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button callback that dismisses the dialog and finishes the activity.
 */
final class ActivityDialogCallbackA implements MaterialDialog.SingleButtonCallback {
    private final Object activity;

    public ActivityDialogCallbackA(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The stored Object must be an Activity or the cast fails.
        materialDialog.dismiss();
        ((Activity) this.activity).finish();
    }
}
