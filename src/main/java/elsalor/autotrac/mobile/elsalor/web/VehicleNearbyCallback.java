/*
 * Handles the client's nearby-vehicle answer. It replaces the shared vehicleList, runs the same
 * per-vehicle fetches and address lookup as the owner path, and labels each vehicle with its
 * straight-line distance from the requested position. The list is then sorted, and when
 * finishActivity is true the client map replaces the calling activity. After a missing body or a
 * network failure, a dialog offers a retry at the same position through NearbyRetryCallback.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import elsalor.autotrac.mobile.elsalor.ClientMapActivity;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VehicleNearbyCallback implements Callback<ArrayList<Vehicle>> {
    /**
     * The position the request was made for; it is kept so distances and retries use the same
     * point.
     */
    final double latitude;
    final double longitude;
    final Activity activity;
    final boolean finishActivity;

    VehicleNearbyCallback(double latitude, double longitude, Activity activity, boolean finishActivity) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onResponse(Call<ArrayList<Vehicle>> call, Response<ArrayList<Vehicle>> response) {
        if (response.body() == null) {
            onFailure(call, null);
            return;
        }
        RetrofitManager.vehicleList = response.body();

        // reference point for the distance of each vehicle
        LatLng mLatLng = new LatLng(latitude, longitude);
        Location mLocation = new Location("point A");
        mLocation.setLatitude(mLatLng.latitude);
        mLocation.setLongitude(mLatLng.longitude);
        // Two-decimal format for the kilometre labels, built once for the whole loop.
        final DecimalFormat df2 = new DecimalFormat("0.00");

        for (Vehicle v : RetrofitManager.vehicleList){
            // A throw partway through leaves the vehicle with whatever was set before it, and
            // fetches already started still complete.
            try {
                v.setStatus();
                RetrofitManager.getVehicleImages(v, null);
                RetrofitManager.getVehicleProducts(v, null);
                RetrofitManager.getVehicleSales(v, null);
                RetrofitManager.getVehicleCategories(v, null);
                RetrofitManager.getVehicleEvents(v, null);

                RetrofitManager.getVehicleAddress(v, activity);

                //Get distance data
                Location vLocation = new Location("point B");
                LatLng vLatLng = new LatLng(v.latitude, v.longitude);
                vLocation.setLatitude(vLatLng.latitude);
                vLocation.setLongitude(vLatLng.longitude);

                // distanceTo gives metres: 850.4 becomes 850 metros, 2345.6 becomes 2.35 Km, and
                // exactly 1000 becomes 1.00 Km.
                double distance = mLocation.distanceTo(vLocation);

                if (distance < 1000) {
                    v.distance = Math.round(distance) + " metros";
                } else {
                    v.distance = df2.format(distance / 1000) + " Km";
                }

                // The unformatted metre value is stored next to the text label.
                v.distanceValue = distance;
            } catch (Exception e){
                // a failing vehicle is skipped, the rest are still processed
            }
        }

        // visible vehicles first, nearest first; the others by name
        Collections.sort(RetrofitManager.vehicleList, new VehicleComparator());

        // The map screen opens before the per-vehicle fetches have answered.
        if (finishActivity) {
            Intent initIntent = new Intent(activity, ClientMapActivity.class);
            activity.startActivity(initIntent);
            activity.finish();
        }
    }

    @Override
    public void onFailure(Call<ArrayList<Vehicle>> call, Throwable t) {
        Log.d("EDLOG", "onFailure: failed to load vehicles");
        // Dialog errors are logged and dropped, so the failure path never throws.
        try {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.desculpe))
                    .content(R.string.nointernet)
                    .positiveText(R.string.try_again_internet)
                    .onPositive(new NearbyRetryCallback(this, activity, finishActivity))
                    .negativeText(R.string.finish)
                    .onNegative(new ActivityDialogCallbackB(activity))
                    .show();
        } catch (Exception e){
            Log.d("EDLOG", "onFailure: Dialog can't be shown");
        }

    }
}
