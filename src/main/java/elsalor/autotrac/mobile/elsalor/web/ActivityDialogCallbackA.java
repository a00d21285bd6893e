package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button callback that forwards to a RetrofitManager handler with the activity.
 */
final class ActivityDialogCallbackA implements MaterialDialog.SingleButtonCallback {
    private final Object activity;

    public ActivityDialogCallbackA(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The stored Object must be an Activity or the cast fails.
        RetrofitManager.AnonymousClass2.lambda$onResponse$1((Activity) this.activity, materialDialog, dialogAction);
    }
}
