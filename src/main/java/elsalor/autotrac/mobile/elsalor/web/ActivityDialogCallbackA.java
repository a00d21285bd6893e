/*
 * Button callback holding the activity given at construction; a click closes the dialog and then
 * finishes that activity.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button callback that dismisses the dialog and finishes the activity.
 */
final class ActivityDialogCallbackA implements MaterialDialog.SingleButtonCallback {
    private final Activity activity;

    public ActivityDialogCallbackA(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Dismissal comes first, so the dialog is already closed when finish is called.
        materialDialog.dismiss();
        this.activity.finish();
    }
}
