/*
 * Button callback that hands each click to a new ActivityDialogCallbackA for the same activity, so
 * a click dismisses the dialog and then finishes that activity.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Same as ActivityDialogCallbackA, for the nearby load's failure dialog.
 */
final class ActivityDialogCallbackB implements MaterialDialog.SingleButtonCallback {
    private final Activity activity;

    public ActivityDialogCallbackB(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        new ActivityDialogCallbackA(this.activity).onClick(materialDialog, dialogAction);
    }
}
