/*
 * Handles the owner's vehicle-list answer. It replaces the shared vehicleList, recomputes each
 * vehicle's status, starts the per-vehicle fetches for images, products, sales, categories and
 * events, and looks up each address. When finishActivity is true, the vehicle list screen replaces
 * the calling activity. A missing body or a network failure shows a retry dialog instead.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.VehicleListActivity;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VehicleLoadCallback implements Callback<ArrayList<Vehicle>> {
    final boolean finishActivity;
    final Activity activity;

    VehicleLoadCallback(Activity activity, boolean finishActivity) {
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onResponse(Call<ArrayList<Vehicle>> call, Response<ArrayList<Vehicle>> response) {
        // A null body, as for an error status, takes the failure path with a null Throwable.
        if (response.body() == null) {
            onFailure(call, null);
            return;
        }
        RetrofitManager.vehicleList = response.body();
        // The fetches get a null activity, so none of them closes a screen; each address lookup
        // blocks before the next vehicle is processed.
        for (Vehicle v : RetrofitManager.vehicleList){
            v.setStatus();
            RetrofitManager.getVehicleImages(v, null);
            RetrofitManager.getVehicleProducts(v,  null);
            RetrofitManager.getVehicleSales(v,  null);
            RetrofitManager.getVehicleCategories(v, null);
            RetrofitManager.getVehicleEvents(v, null);

            RetrofitManager.getVehicleAddress(v, activity);
        }

        // The list screen opens before the per-vehicle fetches have answered, so it may first show
        // vehicles without images or products.
        if (finishActivity) {
            Intent initIntent = new Intent(activity, VehicleListActivity.class);
            activity.startActivity(initIntent);
            activity.finish();
        }
    }

    @Override
    public void onFailure(Call<ArrayList<Vehicle>> call, Throwable t) {
        Log.d("EDLOG", "onFailure: failed to load vehicles");
        // Any exception from building or showing the dialog is logged and dropped; retry goes
        // through BooleanActivityDialogCallback with the same finish flag.
        try {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.desculpe))
                    .content(R.string.nointernet)
                    .positiveText(R.string.try_again_internet)
                    .onPositive(new BooleanActivityDialogCallback(finishActivity, activity))
                    .negativeText(R.string.finish)
                    .onNegative(new ActivityDialogCallbackA(activity))
                    .show();
        } catch (Exception e){
            Log.d("EDLOG", "onFailure: Dialog can't be shown");
        }
    }
}
