package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog callback that also passes the success flag to the handler.
 */
final class BooleanActivityDialogCallback implements MaterialDialog.SingleButtonCallback {
    private final boolean success;
    private final Object activity;

    public BooleanActivityDialogCallback(boolean success, Object activity) {
        this.success = success;
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        RetrofitManager.AnonymousClass2.lambda$onResponse$0((Activity) this.activity, this.success, materialDialog, dialogAction);
    }
}
