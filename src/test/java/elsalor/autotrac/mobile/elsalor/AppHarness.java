package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.server.FoodTruckServer;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper and rule: starts the stand-in API, points the app at it, resets the app's statics
 * between tests and waits for answers while idling the main looper. As a rule it also runs the
 * photo picker's io work at once, and stops the server after the test.
 */
public final class AppHarness extends ExternalResource {
    /**
     * The owner account the test server knows. refused() swaps User.password and restores it to
     * this value.
     */
    public static final String EMAIL = "dono@foodtruck.example";
    public static final String PASSWORD = "senha123";

    public FoodTruckServer server;

    @Override
    protected void before() {
        server = startServer();
        // Io work runs on the calling thread, so a picked photo is processed before the test's
        // next line. after() resets this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Override
    protected void after() {
        RxJavaPlugins.reset();
        // Plugins are reset first, so a later test never sees the trampoline.
        server.shutdown();
    }

    /**
     * Static so tests without the rule can use it. App statics outlive an activity and would leak
     * from one test into the next.
     */
    public static FoodTruckServer startServer() {
        // Dropped so a service tied to an earlier server's address is not reused.
        RetrofitManager.service = null;
        RetrofitManager.vehicleList = new ArrayList<>();
        RetrofitManager.specialityList = new ArrayList<>();
        User.email = null;
        User.password = null;
        User.isClient = false;
        // Radius 5 keeps the truck 7.97 km away off the client map until a test widens it.
        User.radius = 5;
        User.setSpecialitiesSelected(null);
        VehicleMapActivity.sVehicle = null;
        DetailProductActivity.sProduct = null;
        DetailSaleActivity.sProduct = null;
        DetailSaleActivity.sSale = null;
        DetailGalleryActivity.image = null;
        DetailAgendaActivity.sEvent = null;
        ClientMapActivity.userLatitude = 0;
        ClientMapActivity.userLongitude = 0;
        // The server is started before its URL is published, since the property names its running
        // address.
        FoodTruckServer server = new FoodTruckServer().start();
        System.setProperty("foodtruck.api.url", server.baseUrl());
        return server;
    }

    /** Idles the main looper, where the API's answers are delivered, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each wait is capped at 10 s. The 10 ms sleeps give the network threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, because answers posted to the main looper change
            // nothing until run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and starts that one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, so the lambda can store through an effectively final reference.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept here instead of being read
        // twice.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!intent[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent[0].getComponent());
        }
        // setup() runs create, start and resume with the caught intent, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Signs the seed owner in through the login screen and returns his trucks' screen. */
    public static VehicleListActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, EMAIL, PASSWORD);
        VehicleListActivity list = next(login, VehicleListActivity.class);
        // each truck's lists arrive after the trucks
        waitFor(() -> RetrofitManager.vehicleList.get(0).getEvents().size() > 0
                && RetrofitManager.vehicleList.get(0).getCategories().size() > 0
                && RetrofitManager.vehicleList.get(0).getImages().size() > 0
                && RetrofitManager.vehicleList.get(0).getSales().size() > 0
                && RetrofitManager.vehicleList.get(0).getProducts().size() > 0);
        return list;
    }

    /** Signs the owner in and opens the hub of his first truck, "Burger da Paulista". */
    public static VehicleMapActivity openHub() {
        VehicleListActivity list = login();
        RecyclerView trucks = list.findViewById(R.id.list);
        // The owner has two trucks. Waiting for both rows ensures row 0 exists before the click.
        waitFor(() -> trucks.getChildCount() == 2);
        trucks.getChildAt(0).performClick();
        return next(list, VehicleMapActivity.class);
    }

    public static void typeAndLogin(LoginActivity login, String email, String password) {
        ((android.widget.EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }
}
