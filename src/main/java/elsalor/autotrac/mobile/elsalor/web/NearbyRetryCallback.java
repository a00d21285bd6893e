/*
 * Retry action for the nearby-vehicle error dialog. It dismisses the dialog, then asks for the
 * specialties and the vehicles around the same position again through loadAppDataClient. It keeps
 * the flag that decides whether the calling activity is replaced once vehicles arrive.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class NearbyRetryCallback implements MaterialDialog.SingleButtonCallback {
    final VehicleNearbyCallback outer;
    final Activity activity;
    final boolean finishActivity;

    NearbyRetryCallback(VehicleNearbyCallback outer, Activity activity, boolean finishActivity) {
        this.outer = outer;
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();

        RetrofitManager.loadAppDataClient(activity, finishActivity, outer.latitude, outer.longitude);

    }
}
