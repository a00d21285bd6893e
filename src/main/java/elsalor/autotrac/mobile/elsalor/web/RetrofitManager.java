/*
 * Static networking hub that builds one Retrofit WebService on first use and keeps the loaded
 * vehicles and specialties in shared static lists that activities read. loadAppDataClient asks for
 * specialties first and for nearby vehicles only once they have answered, while loadAppData sends
 * its two requests side by side. The vehicle-list callbacks replace the shared list and start one
 * request per vehicle for images, products, sales, categories and events. Each per-vehicle fetch
 * first empties its field and its callback fills it in later. The schedule methods delete and post
 * a vehicle's schedules and then ask a ScheduleActivity caller to redraw. Every Retrofit call is
 * enqueued, so no result is available when a method returns.
 */
package elsalor.autotrac.mobile.elsalor.web;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import elsalor.autotrac.mobile.elsalor.CategoriesActivity;
import elsalor.autotrac.mobile.elsalor.R;
import elsalor.autotrac.mobile.elsalor.ScheduleActivity;
import elsalor.autotrac.mobile.elsalor.VehicleListActivity;
import elsalor.autotrac.mobile.elsalor.VehicleMapActivity;
import elsalor.autotrac.mobile.elsalor.model.Category;
import elsalor.autotrac.mobile.elsalor.model.Event;
import elsalor.autotrac.mobile.elsalor.model.Image;
import elsalor.autotrac.mobile.elsalor.model.Product;
import elsalor.autotrac.mobile.elsalor.model.Sale;
import elsalor.autotrac.mobile.elsalor.model.Schedule;
import elsalor.autotrac.mobile.elsalor.model.Speciality;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.SchedulePost;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.util.SelfSigningClientBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * Shared API handle created by getService; most methods read it directly, so getService or one
     * of the loaders that call it must have run before them.
     */
    public static WebService service;

    /**
     * Shared vehicle list, replaced as a whole by the vehicle-list callbacks and updated in place
     * by refreshVehicles; it starts as an empty list, not null, which the loaders' null checks
     * depend on.
     */
    public static ArrayList<Vehicle> vehicleList = new ArrayList<>();
    /**
     * Holds the body of the last answered specialties request, which Retrofit leaves null for an
     * error status.
     */
    public static ArrayList<Speciality> specialityList = new ArrayList<>();

    /**
     * Builds the client only on the first call and returns the same instance afterwards; the base
     * URL comes from the foodtruck.api.url system property when set, otherwise from the default,
     * and Gson parses the JSON bodies.
     */
    public static WebService getService() {
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("foodtruck.api.url", "https://www.foodtruck-api.example/FoodTruckAPI/v1/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(SelfSigningClientBuilder.createClient())
                    .build();

            service = retrofit.create(WebService.class);
        }

        return service;
    }

    //region App Data
    public static void loadAppData(Activity activity, boolean isFinish) {
        // Owner start-up: the specialties request and, when vehicleList is null, the owner's
        // vehicle request are sent without waiting on each other.
        if (service == null)
            service = getService();

        loadSpecialties(null); // load all the different specialties available

        // A non-null list, even an empty one, skips the request, and the field starts as an empty
        // list, so vehicles are only fetched after it has been set to null.
        if (RetrofitManager.vehicleList == null) {
            loadVehicles(activity, isFinish); // OWNER: load all vehicles from the current user
        }

    }

    /**
     * Re-asks the owner's vehicles and copies only the visibility, plus the status recomputed from
     * it, onto vehicles already in vehicleList; returned vehicles not yet listed are ignored and
     * none are removed.
     */
    public static void refreshVehicles(final Activity activity) {

        if (RetrofitManager.service == null)
            RetrofitManager.service = RetrofitManager.getService();

        // Offset from UTC in minutes at the current instant, daylight saving included: at UTC-3
        // getOffset gives -10800000 ms, and dividing by 60 and by 1000 gives -180.
        Long d = new Date().getTime();
        // get time zone in minutes
        TimeZone tz = TimeZone.getDefault();
        int tzOffset = tz.getOffset(d);
        tzOffset = tzOffset / 60 / 1000;

        Map<String, Object> body = new HashMap<>();

        body.put("timezone", tzOffset);


        // The header value is the text Basic followed by the email:password pair taken from User's
        // static fields.
        Call<ArrayList<Vehicle>> call = RetrofitManager.service.getVehicles("Basic " + User.email + ":" + User.password, body);
        call.enqueue(new Callback<ArrayList<Vehicle>>() {
            @Override
            public void onResponse(Call<ArrayList<Vehicle>> call, Response<ArrayList<Vehicle>> response) {
                // A missing body, which Retrofit gives for an error status, goes to onFailure with
                // a null Throwable; that only logs, so the list and the screen stay unchanged.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                // Every returned vehicle is compared with every listed one, with the name as the
                // key; if two listed vehicles share a name, both take the update.
                for (Vehicle vehicleUpdate : response.body()){
                    for (Vehicle vehicle : RetrofitManager.vehicleList){
                        if (vehicleUpdate.getName().equals(vehicle.getName())){
                            vehicle.setVisible(vehicleUpdate.isVisible);
                            vehicle.setStatus();

                        }
                    }
                }

                // refresh data
               if (activity instanceof VehicleListActivity) {
                   ((VehicleListActivity) activity).refreshScreen();

               } else if (activity instanceof VehicleMapActivity){
                   // On the map screen only sVehicle takes the new visibility, and the screen is
                   // redrawn once for each listed vehicle whose name matches it.
                   for (Vehicle vehicle : RetrofitManager.vehicleList){
                       if (vehicle.getName().equals(VehicleMapActivity.sVehicle.getName())){
                           VehicleMapActivity.sVehicle.setVisible(vehicle.isVisible);
                           ((VehicleMapActivity) activity).refreshScreen();

                       }
                   }

               }

            }

            @Override
            public void onFailure(Call<ArrayList<Vehicle>> call, Throwable t) {

                Log.d("EDLOG", "onFailure: failed to load vehicles");
            }
        });


    }

    /**
     * Client start-up at the given position; the same null rule as in loadAppData decides whether
     * vehicles are fetched, and a non-null list leads only to a specialties refresh.
     */
    public static void loadAppDataClient(final Activity activity, final boolean isFinish, final double latitude, final double longitude) {
        if (service == null)
            service = getService();

        // load all the different specialties available; the map needs them, so the vehicles are asked for once they answered
        if (vehicleList == null)
            loadSpecialties(() -> loadVehiclesClient(activity, isFinish, latitude, longitude)); // CLIENT: load the vehicles near the given position
        else
            loadSpecialties(null);

    }

    /**
     * Requests the signed-in owner's vehicles with the same timezone body as refreshVehicles;
     * VehicleLoadCallback then replaces vehicleList and, when isFinish is true, opens the vehicle
     * list screen.
     */
    public static void loadVehicles(final Activity activity, final boolean isFinish) {
        Long d = new Date().getTime();
        // get time zone in minutes
        TimeZone tz = TimeZone.getDefault();
        int tzOffset = tz.getOffset(d);
        tzOffset = tzOffset / 60 / 1000;

        Map<String, Object> body = new HashMap<>();

        body.put("timezone", tzOffset);

        Call<ArrayList<Vehicle>> call = service.getVehicles("Basic " + User.email + ":" + User.password, body);
        call.enqueue(new VehicleLoadCallback(activity, isFinish));
    }

    // then: run once they answered or failed, or null
    private static void loadSpecialties(final Runnable then) {
        Call<ArrayList<Speciality>> call = service.getSpecialties();
        call.enqueue(new Callback<ArrayList<Speciality>>() {
            @Override
            public void onResponse(Call<ArrayList<Speciality>> call, Response<ArrayList<Speciality>> response) {
                // An error status stores null here, replacing any earlier list.
                specialityList = response.body();
                if (then != null) then.run();
            }

            @Override
            public void onFailure(Call<ArrayList<Speciality>> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load specialties");
                // Running then on failure too means the chained vehicle request never depends on
                // the specialties answer.
                if (then != null) then.run();
            }
        });
    }

    /**
     * Builds the nearby query from the position, includingOff set to true and the timezone offset
     * in minutes; unlike the owner requests, no credentials are sent.
     */
    private static void loadVehiclesClient(final Activity activity, final boolean isFinish, double latitude, double longitude) {
        Long d = new Date().getTime();
        // get time zone in minutes
        TimeZone tz = TimeZone.getDefault();
        int tzOffset = tz.getOffset(d);
        tzOffset = tzOffset / 60 / 1000;

        Map<String, Object> body = new HashMap<>();
        body.put("latitude", latitude);
        body.put("longitude", longitude);

        body.put("includingOff", true);

        body.put("timezone", tzOffset);

        // for radius
        if (User.radius > 0){
            // A positive radius below 50 is raised to 50: a radius of 30 sends 50.0 and a radius
            // of 120 sends 120.0; a radius of zero or below leaves the key out of the body.
            if (User.radius < 50){
                body.put("radius", 50.0);
            } else {
                body.put("radius", (double)User.radius);

            }
        }

        Call<ArrayList<Vehicle>> call = service.getVehiclesNearby(body);
        // The callback keeps the position, so a retry from its error dialog asks about the same
        // spot.
        call.enqueue(new VehicleNearbyCallback(latitude, longitude, activity, isFinish));
    }
    //endregion

    static void getVehicleAddress(Vehicle v, Activity activity) {
        //Get address
        Geocoder myLocation = new Geocoder(activity, Locale.getDefault());
        // Asks Geocoder for at most one address at the vehicle's coordinates and stores its first
        // line; the call blocks until the geocoder answers, and with no result or an IOException
        // v.address keeps its earlier value.
        try {
            List<Address> myList = myLocation.getFromLocation(
                    v.latitude, v.longitude, 1);
            if (myList != null && myList.size() > 0) {
                Address address = myList.get(0);
                v.address = address.getAddressLine(0);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //region Retrievers
    public static void getVehicleImages(Vehicle v, Activity activity) {
        // Until the callback runs, readers see an empty list instead of earlier images.
        v.setImages(new ArrayList<Image>());

        Call<ArrayList<Image>> call = service.getImages(v.code);
        call.enqueue(getImagesCB(v, activity));
    }

    private static Callback<ArrayList<Image>> getImagesCB(final Vehicle v, final Activity activity) {
        return new Callback<ArrayList<Image>>() {
            @Override
            public void onResponse(Call<ArrayList<Image>> call, Response<ArrayList<Image>> response) {

                // Status codes 400 through 598 only log; any other code stores the body, which
                // Retrofit leaves null outside 200 to 299, and closes the given activity. A
                // network failure only logs and leaves the list empty.
                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load sProduct for: " + v.getName() + "Code: " + response.code());
                } else {

                    v.setImages(response.body());

                    if (activity != null) {
                        activity.finish();

                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<Image>> call, Throwable t) {
            Log.d("EDLOG", "onFailure: failed to load sProduct for: " + v.getName());

            }
        };
    }


    public static void getVehicleSchedules(Vehicle v, Activity activity) {
        // On success only a ScheduleActivity caller is told to reload; other callers get no
        // signal.
        v.setSchedules(new ArrayList<Schedule>());

        Call<ArrayList<Schedule>> call = service.getSchedules(v.code);
        call.enqueue(getSchedulesCB(v, activity));
    }

    private static Callback<ArrayList<Schedule>> getSchedulesCB(final Vehicle v, final Activity activity) {
        return new Callback<ArrayList<Schedule>>() {
            @Override
            public void onResponse(Call<ArrayList<Schedule>> call, Response<ArrayList<Schedule>> response) {

                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Schedule for: " + v.getName() + "Code: " + response.code());
                } else {
                    v.setSchedules(response.body());

                    if (activity != null && activity instanceof ScheduleActivity) {
                        ((ScheduleActivity) activity).loadDataSchedules();
                    }


                }
            }

            @Override
            public void onFailure(Call<ArrayList<Schedule>> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load sProduct for: " + v.getName());

            }
        };
    }



    /**
     * Deletes all of the vehicle's schedules on the server. activity must not be null, because the
     * error-status branch calls getString on it. After an error status the local schedules are
     * kept and the screen reloads from them; after success they are cleared first, so the reload
     * shows none.
     */
    public static void deleteSchedules(final Vehicle v, final Activity activity) {

        Call<Void> call = service.deleteSchedule("Basic " + User.email + ":" + User.password, v.code);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Schedule for: " + v.getName() + "Code: " + response.code());
                    Utils.showAlert("", activity.getString(R.string.error_generic), activity);

                    if (activity instanceof ScheduleActivity) {
                        ((ScheduleActivity) activity).loadDataSchedules();
                    }

                } else {
                    v.setSchedules(new ArrayList<Schedule>());

                    if (activity != null && activity instanceof ScheduleActivity) {
                        ((ScheduleActivity) activity).loadDataSchedules();
                    }


                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
               // A network failure shows the alert only to a ScheduleActivity caller.
               if (activity != null && activity instanceof ScheduleActivity) {
                            ((ScheduleActivity) activity).loadDataSchedules();
                   Utils.showAlert("", activity.getString(R.string.error_generic), activity);

                        }

            }
        });
        }

    // delete the stored schedules first, then post the current ones
    public static void deleteandPostSchedules(final Vehicle v, final Activity activity) {

        // The post is sent once the delete has answered, whatever its status code, which is only
        // logged. A network failure stops the chain before any post, and a ScheduleActivity caller
        // reloads and shows an alert.
        Call<Void> call = service.deleteSchedule("Basic " + User.email + ":" + User.password, v.code);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Schedule for: " + v.getName() + "Code: " + response.code());

                }

                postSchedules(v, activity);

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (activity != null && activity instanceof ScheduleActivity) {
                    ((ScheduleActivity) activity).loadDataSchedules();
                    Utils.showAlert("", activity.getString(R.string.error_generic), activity);

                }

            }
        });
    }

    public static void postSchedules(final Vehicle v, final Activity activity) {
        ArrayList<SchedulePost> body = new ArrayList<>();

        // Only activated schedules are sent, each cut down to day, opening and closing time: three
        // schedules with the second one deactivated send two entries, and none activated sends an
        // empty list.
        for (Schedule s : v.getSchedules()){
            if (s.isActivated()) {
                SchedulePost sp = new SchedulePost();

                sp.dayOfWeek = s.getDayOfWeek();
                sp.closingTime = s.getClosingTime();
                sp.openingTime = s.getOpeningTime();

                body.add(sp);
            }
        }

        Call<Void> call = service.postSchedules("Basic " + User.email + ":" + User.password, v.code, body);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Both outcomes reload a ScheduleActivity caller; an error status also shows the
                // generic alert, which needs a non-null activity.
                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Schedule for: " + v.getName() + "Code: " + response.code());
                    Utils.showAlert("", activity.getString(R.string.error_generic), activity);


                    if (activity instanceof ScheduleActivity) {
                        ((ScheduleActivity) activity).loadDataSchedules();
                    }

                } else {

                    if (activity != null && activity instanceof ScheduleActivity) {
                        ((ScheduleActivity) activity).loadDataSchedules();
                    }


                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (activity != null && activity instanceof ScheduleActivity) {
                    ((ScheduleActivity) activity).loadDataSchedules();
                    Utils.showAlert("", activity.getString(R.string.error_generic), activity);

                }

            }
        });
    }









    public static void getVehicleProducts(Vehicle v, Activity activity) {
        // Emptied first, like the images, so readers see no products until the answer is stored.
        v.setProducts(new ArrayList<Product>());

        Call<ArrayList<Product>> call = service.getProducts(v.code);
        call.enqueue(getProductsCB(v, activity));
    }

    private static Callback<ArrayList<Product>> getProductsCB(final Vehicle v, final Activity activity) {
        return new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {

                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Product for: " + v.getName() + "Code: " + response.code());
                } else {
                    v.setProducts(response.body());

                    if (activity != null) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load Product for: " + v.getName());
                // Unlike the images, a network failure also closes the given activity; only an
                // error status leaves it open.
                if (activity != null) {
                    activity.finish();
                }

            }
        };
    }

    public static void getVehicleSales(Vehicle v, Activity activity) {
        v.setSales(new ArrayList<Sale>());

        // Besides the vehicle code, the request carries User.isClient.
        Call<ArrayList<Sale>> call = service.getSales(v.code, User.isClient);
        call.enqueue(getSalesCB(v, activity));
    }

    private static Callback<ArrayList<Sale>> getSalesCB(final Vehicle v, final Activity activity) {
        return new Callback<ArrayList<Sale>>() {
            @Override
            public void onResponse(Call<ArrayList<Sale>> call, Response<ArrayList<Sale>> response) {

                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Sale for: " + v.getName() + "Code: " + response.code());
                } else {
                    v.setSales(response.body());

                    if (activity != null) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Sale>> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load Sale for: " + v.getName());
                // As with products, the given activity is closed after a network failure as well
                // as after success.
                if (activity != null) {
                    activity.finish();
                }

            }
        };
    }

    public static void getVehicleCategories(Vehicle v, Activity activity) {
        v.setCategories(new ArrayList<Category>());

        Call<ArrayList<Category>> call = service.getCategories(v.code);
        call.enqueue(getCategoriesCB(v, activity));
    }

    private static Callback<ArrayList<Category>> getCategoriesCB(final Vehicle v, final Activity activity) {
        return new Callback<ArrayList<Category>>() {
            @Override
            public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {

                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Sale for: " + v.getName() + "Code: " + response.code());
                } else {
                    v.setCategories(response.body());

                    // Success refreshes a CategoriesActivity caller; no path closes an activity.
                    if (activity != null && activity instanceof CategoriesActivity) {
                        ((CategoriesActivity) activity).refreshList();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load Sale for: " + v.getName());

            }
        };
    }

    public static void getVehicleEvents(Vehicle v, Activity activity) {
        v.setEvents(new ArrayList<Event>());

        Call<ArrayList<Event>> call = service.getEvents(v.code);
        call.enqueue(getEventsCB(v, activity));
    }

    private static Callback<ArrayList<Event>> getEventsCB(final Vehicle v, final Activity activity) {
        return new Callback<ArrayList<Event>>() {
            @Override
            public void onResponse(Call<ArrayList<Event>> call, Response<ArrayList<Event>> response) {

                if (response.code() >= 400 && response.code() < 599) {
                    Log.d("EDLOG", "onFailure: failed to load Sale for: " + v.getName() + "Code: " + response.code());
                } else {
                    v.setEvents(response.body());

                    // Only a successful answer closes the given activity; a network failure just
                    // logs, as for images.
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Event>> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load Sale for: " + v.getName());

            }
        };
    }

    //endregion
}
