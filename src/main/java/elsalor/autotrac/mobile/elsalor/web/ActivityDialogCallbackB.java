package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Same forwarding as ActivityDialogCallbackA, but to the handler in AnonymousClass4.
 */
final class ActivityDialogCallbackB implements MaterialDialog.SingleButtonCallback {
    private final Object activity;

    public ActivityDialogCallbackB(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        RetrofitManager.AnonymousClass4.lambda$onResponse$1((Activity) this.activity, materialDialog, dialogAction);
    }
}
