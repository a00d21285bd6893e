/*
 * Robolectric tests of the client's map and its list of nearby trucks. Location permission is
 * granted and the device's position is faked through the GPS provider's last known location. Each
 * test starts at the login screen, which must open the map; trucks come from the test server.
 * Markers are found by content description inside the map fragment's view. The tests cover order
 * and distance text, the info window leading to a hub, saving a larger radius, filtering by
 * speciality, and the dialogs for failed, refused or empty loads.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.requests.IsVisible;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;
import elsalor.autotrac.mobile.elsalor.web.WebService;
import elsalor.autotrac.mobile.elsalor.web.util.SelfSigningClientBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static elsalor.autotrac.mobile.elsalor.AppHarness.next;
import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientMapActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Written by the test thread and read by OkHttp's interceptor on network threads, hence
     * volatile. mapOpened is set once the map activity has started, and nearbyAsked once any
     * nearby request has gone out.
     */
    private volatile boolean mapOpened, nearbyAsked;

    @Before
    public void setUp() {
        // Every test runs as a client. The flag is set before any login screen is built.
        User.isClient = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // The starting position for every test; clientFarFromEveryTruckIsToldSo moves it.
        at(-23.5614, -46.6559);
    }

    @Test
    public void clientSeesTrucksNearestFirstAndMarkersInsideTheRadius() throws Exception {
        // Makes the second truck visible on the server, so that only its distance can keep it off
        // the map.
        showSushiSul();
        // a slow network: the specialities answer once the map opened (3 s at most while no trucks were asked for)
        RetrofitManager.service = new Retrofit.Builder().baseUrl(app.server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(SelfSigningClientBuilder.createClient().newBuilder().addInterceptor(chain -> {
                    String path = chain.request().url().encodedPath();
                    // Using |= keeps the flag set once any nearby request has passed, even when
                    // later requests go elsewhere.
                    nearbyAsked |= path.endsWith("nearby");
                    // The bound is re-read on each pass. A specialities call that is already
                    // waiting when nearby trucks are first asked for gets the longer bound of 3000
                    // passes of 10 ms, about 30 s. It is released as soon as openMap sets
                    // mapOpened.
                    for (int i = 0; path.endsWith("specialties") && !mapOpened && i < (nearbyAsked ? 3000 : 300); i++) {
                        LockSupport.parkNanos(10000000L);
                    }
                    // Requests are only delayed, never changed or dropped.
                    return chain.proceed(chain.request());
                }).build())
                .build().create(WebService.class);
        ClientMapActivity map = openMap(launch());
        // The harness resets the radius to 5. The truck 997 metres away gets a marker; the one at
        // 7.97 Km does not.
        assertEquals(1, markers(map, "Burger da Paulista").size());
        assertEquals(0, markers(map, "Sushi Sul").size());

        // The list also holds the truck that lies outside the radius, nearest first.
        map.onTabList(null);
        RecyclerView list = map.findViewById(R.id.recyclerview_trucks);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Burger da Paulista", text(list.getChildAt(0), R.id.vehicle_name));
        // Whole metres are expected for 997 m, and kilometres with two decimals for 7.97 km.
        assertEquals("997 metros", text(list.getChildAt(0), R.id.text_distance));
        assertEquals("Sushi Sul", text(list.getChildAt(1), R.id.vehicle_name));
        assertEquals("7.97 Km", text(list.getChildAt(1), R.id.text_distance));
    }

    @Test
    public void infoWindowLeadsToTheTrucksHub() {
        ClientMapActivity map = openMap(launch());
        markers(map, "Burger da Paulista").get(0).performClick();
        ViewGroup frame = (ViewGroup) mapFragment(map).getView();
        // The info window is taken to be the last child of the map fragment's view, added after
        // the marker click.
        View window = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("Burger da Paulista", text(window, R.id.title));
        assertEquals("Lanches", text(window, R.id.detail));

        window.performClick();
        VehicleMapActivity hub = next(map, VehicleMapActivity.class);
        assertEquals("Burger da Paulista", hub.getSupportActionBar().getTitle().toString());
        // Opened by a client, the hub hides the visibility switch.
        assertEquals(View.GONE, hub.findViewById(R.id.switch_visible).getVisibility());
    }

    @Test
    public void biggerRadiusSavedReloadsAndShowsTheFartherTruck() throws Exception {
        showSushiSul();
        ClientMapActivity map = openMap(launch());
        // The floating button reveals the radius bar. Setting its progress to 8 must read as 10
        // Km, so progress and the radius shown differ.
        map.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.seekbar_layout).getVisibility());
        ((SeekBar) map.findViewById(R.id.seekbar)).setProgress(8);
        assertEquals("10 Km", text(map.findViewById(R.id.seekbar_layout), R.id.text_km));

        // Saving stores the radius in User.radius and starts the login screen again. That screen
        // reopens the map, where the farther truck now gets a marker.
        shadowOf(map).clickMenuItem(R.id.save);
        assertEquals(10, User.radius);
        map = openMap(next(map, LoginActivity.class));
        assertEquals(1, markers(map, "Sushi Sul").size());
        assertEquals(1, markers(map, "Burger da Paulista").size());
    }

    @Test
    public void chosenSpecialityLeavesOnlyItsTrucks() throws Exception {
        showSushiSul();
        // A radius of 10 puts both trucks on the map, so only the speciality filter can remove
        // one.
        User.setRadius(10);
        ClientMapActivity map = openMap(launch());
        map.findViewById(R.id.fab).performClick();
        map.findViewById(R.id.categories_sub_layout).performClick();
        // The chooser was started for a result. It is built here from that intent, since
        // Robolectric does not start it.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        EspecialidadesActivity chooser = Robolectric.buildActivity(EspecialidadesActivity.class, intent).setup().get();
        shadowOf(chooser).clickMenuItem(R.id.none);
        RecyclerView rows = chooser.findViewById(R.id.list);
        // Rows come from the server, so this waits until all four are attached.
        waitFor(() -> rows.getChildCount() == 4);
        rows.getChildAt(3).performClick();
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());

        // After the resume, the map must drop the first truck's marker and show the chosen
        // speciality. The marker's removal is waited for because the reload goes through the
        // server.
        map.onResume(); // back from the chooser
        waitFor(() -> markers(map, "Burger da Paulista").isEmpty());
        assertEquals(1, markers(map, "Sushi Sul").size());
        assertEquals("Japonesa", text(map.findViewById(R.id.categories_layout), R.id.text_categories));
    }

    @Test
    public void failedNearbyLoadOffersTryAgainAndFinish() {
        // With the server stopped, the nearby load fails and a dialog shows. Its negative button
        // must finish the login screen.
        app.server.shutdown();
        LoginActivity first = launch();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(first.isFinishing());

        LoginActivity login = launch();
        MaterialDialog dialog = dialog();
        // The server is started again before try again is pressed, so the retry can reach it and
        // the map opens from the same login screen.
        app.server.start();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, markers(openMap(login), "Burger da Paulista").size());
    }

    @Test
    public void refusedNearbyLoadOffersTryAgain() {
        System.setProperty("foodtruck.api.url", app.server.baseUrl() + "v0/"); // every call answers 404
        LoginActivity login = launch();
        MaterialDialog dialog = dialog();
        System.setProperty("foodtruck.api.url", app.server.baseUrl());
        // The base URL is restored and RetrofitManager.service is cleared before the retry, which
        // must then reach the server and show the marker.
        RetrofitManager.service = null;
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, markers(openMap(login), "Burger da Paulista").size());
    }

    @Test
    public void clientFarFromEveryTruckIsToldSo() {
        // Moves the device far enough that no truck lies within the radius.
        at(-22.9068, -43.1729);
        next(launch(), ClientMapActivity.class);
        assertEquals("Nenhum food truck encontrado perto de você.", dialog().getContentView().getText().toString());
    }

    /**
     * Fakes the device's position by enabling the GPS provider and setting its last known
     * location.
     */
    private static void at(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private void showSushiSul() throws Exception {
        // Calls the API synchronously with execute, without going through any screen, to set the
        // second truck's visibility. The header joins e-mail and password with a colon after
        // Basic.
        RetrofitManager.getService().patchVisible("Basic " + AppHarness.EMAIL + ":" + AppHarness.PASSWORD, "ft2",
                Collections.singletonList(visible())).execute();
    }

    private static IsVisible visible() {
        IsVisible patch = new IsVisible();
        // The value is the string true, not a boolean.
        patch.value = "true";
        return patch;
    }

    static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits for the login to open the map, and for the nearest truck's marker. */
    private ClientMapActivity openMap(LoginActivity login) {
        ClientMapActivity map = next(login, ClientMapActivity.class);
        // Set as soon as the map has started, which releases any specialities call the interceptor
        // is holding.
        mapOpened = true;
        // The nearest truck's marker shows that the nearby load has been drawn. The map must not
        // have finished itself.
        waitFor(() -> markers(map, "Burger da Paulista").size() > 0);
        assertFalse(map.isFinishing());
        return map;
    }

    static ArrayList<View> markers(ClientMapActivity map, String title) {
        ArrayList<View> found = new ArrayList<>();
        ((ViewGroup) mapFragment(map).getView()).findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private static com.google.android.gms.maps.SupportMapFragment mapFragment(ClientMapActivity map) {
        return (com.google.android.gms.maps.SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private static MaterialDialog dialog() {
        // Polls until the newest dialog is a MaterialDialog that is showing, passing over other
        // dialog types that opened first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
