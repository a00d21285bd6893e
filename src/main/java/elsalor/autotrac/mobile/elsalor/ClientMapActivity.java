/*
 * Shows the vehicles held in RetrofitManager.vehicleList as markers on a Google map and as a
 * vertical list, filtered by the user's selected specialities and stored radius. onCreate returns
 * to LoginActivity when no vehicle list is loaded; otherwise it wires the radius seek bar, the
 * search button, the location client and the list adapter. onResume asks for the map, and
 * onMapReady applies the speciality filter, builds markers and installs the custom info window.
 * The search button opens a filter panel and the save menu item closes it; a changed radius is
 * stored and the app restarts through LoginActivity. Markers and their vehicles live in two
 * parallel lists, so a marker click can select a vehicle that the info window and its click then
 * read.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import elsalor.autotrac.mobile.elsalor.adapters.VehicleAdapter;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class ClientMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Null until onMapReady stores the map; seek bar and filter panel code check it before use.
     */
    private GoogleMap mMap;
    private MaterialDialog mNoVehiclesDialog;
    private MenuItem mSave, mSettings;
    private View mSearch;
    /**
     * Radius in kilometres chosen on the seek bar; verifyRadius compares it with User.radius when
     * the filter is saved.
     */
    private int mRadius;
    private Circle mCircle;
    private List<Vehicle> mVehicles;
    private Vehicle mSelectedVehicle;
    // Marker whose info window was already redrawn with its loaded icon
    private Marker mRefreshedMarker;
    /**
     * Static, and written in onConnected from the last known location; the filter circle is
     * centred on them.
     */
    public static double userLatitude, userLongitude;
    private GoogleApiClient mGoogleApiClient;
    private RecyclerView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_map);
        // The activity needs the vehicle list loaded earlier; when it is null it goes back to
        // login and returns before any view or listener could touch the list.
        mVehicles = RetrofitManager.vehicleList;
        if (mVehicles == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        final String[] perms = { ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        // Runtime permission requests exist only from Android M; the result arrives in
        // onRequestPermissionsResult, which does not look at the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermissions(perms, 0);
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        SeekBar bar = (SeekBar) findViewById(R.id.seekbar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar is offset by 2 so the smallest radius is 2 km; e.g. progress 3 gives 5
                // km, a 5000 m circle and a zoom recomputed from it, centred on the first vehicle
                // in mVehicles.
                int km = progress + 2;
                ((TextView) findViewById(R.id.text_km)).setText(km + " Km");
                if (mCircle != null) mCircle.setRadius(km * 1000);
                mRadius = km;
                if (mMap != null && mVehicles.size() > 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mVehicles.get(0).latitude, mVehicles.get(0).longitude), getZoomLevel()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Restores the stored radius onto the bar as progress minus 2; if this changes the
        // progress, onProgressChanged runs and sets mRadius again. With no stored radius the
        // default is 5 km and the bar is not moved.
        if (User.radius > 0) {
            mRadius = User.radius;
            ((SeekBar) findViewById(R.id.seekbar)).setProgress(mRadius - 2);
        }else{
            mRadius = 5;
        }

        mSearch = findViewById(R.id.fab);
        mSearch.setOnClickListener(new ClientMapFirstClickListener(this));

        // Built once per activity; onStart connects it and onStop disconnects it, and onConnected
        // reads the location.
        if(mGoogleApiClient==null){
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mListView = (RecyclerView) findViewById(R.id.recyclerview_trucks);
        // The adapter receives the list as it is now; setSpecialitiesSelection later assigns a new
        // list to mVehicles instead of changing this one.
        VehicleAdapter adapter = new VehicleAdapter(mVehicles, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
    }

    /**
     * Opens the filter panel. It reads mSave and mSettings directly, so it relies on the options
     * menu already being created; the circle and the camera wait for the map.
     */
    void showFilterView(View view) {
        findViewById(R.id.categories_sub_layout).setOnClickListener(new ClientMapSecondClickListener(this));
        mSave.setVisible(true);
        mSearch.setVisibility(View.GONE);
        mSettings.setVisible(false);
        findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.categories_layout).setVisibility(View.VISIBLE);
        // Centre is the user position known when the panel is first opened; the circle is created
        // only once, later openings just show it again.
        LatLng latLng = new LatLng(userLatitude, userLongitude);
        if (mCircle == null && mMap != null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(mRadius * 1000)
                    .strokeWidth(1)
                    .fillColor(0x55f5a623);
            mCircle = mMap.addCircle(circleOptions);
        }
        if (mCircle != null) mCircle.setVisible(true);

        if (mMap != null && mVehicles.size() > 0) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mVehicles.get(0).latitude, mVehicles.get(0).longitude), getZoomLevel()));
        }
    }

    void openSpecialitiesActivity(View view) {
        // Opens speciality selection under request code CODE_ESPECIALIDADES.
        startActivityForResult(new Intent(this, EspecialidadesActivity.class), CODE_ESPECIALIDADES);
    }

    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    public static final int CODE_ESPECIALIDADES = 1;

    /**
     * Labels the chosen specialities and rebuilds mVehicles from the full list: a selection as
     * long as specialityList shows the "all" text, an empty one the "none" text, anything else the
     * joined descriptions. E.g. selection {0, 2} keeps vehicles with specialtyCode 1 or 3; a
     * repeated index adds matching vehicles twice, since the inner loop does not stop at a match.
     */
    private void setSpecialitiesSelection(Integer[] selection) {
        final TextView categoryText = (TextView) findViewById(R.id.text_categories);

        // Checked before the labels index into specialityList; an empty or missing list sends the
        // user back to login.
        if (RetrofitManager.specialityList == null || RetrofitManager.specialityList.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if(selection.length == RetrofitManager.specialityList.size()){
            categoryText.setText(getString(R.string.todas));
        }else if(selection.length==0){
            categoryText.setText(getString(R.string.nenhuma));
        }else {
            String specialities = "";
            for (int i = 0; i < selection.length; i++) {
                Integer index = selection[i];
                // Each selected value is used as a zero-based index into specialityList.
                specialities += RetrofitManager.specialityList.get(index).description;
                if (i < selection.length - 1) specialities += ", ";
            }
            categoryText.setText(specialities);
        }
        // Always starts from RetrofitManager.vehicleList, so an earlier filter cannot narrow the
        // next one.
        mVehicles = new ArrayList<>();
        for (Vehicle truck : RetrofitManager.vehicleList) {
            for(Integer index: selection) {
                // Vehicle speciality codes are one-based while the selected indexes are
                // zero-based, so index 0 matches specialtyCode 1.
                if (truck.specialtyCode == index+1) {
                    mVehicles.add(truck);
                }
            }
        }

        addMarkers();
    }

    /**
     * Dismisses a still-open dialog first, so repeated addMarkers calls with no results do not
     * stack dialogs.
     */
    private void showNoVehiclesDialog() {
        if (mNoVehiclesDialog != null && mNoVehiclesDialog.isShowing()) {
            mNoVehiclesDialog.dismiss();
        }
        mNoVehiclesDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.desculpe))
                .content(R.string.novehicles)
                .positiveText(android.R.string.ok).show();
    }


    /**
     * Either fine or coarse location is enough to enable the location layer and read the last
     * location.
     */
    private boolean checkPermission(){
        return ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Turns on the location layer after the user answers, if the map already exists;
        // onMapReady covers the case where the map arrives later.
        if(checkPermission() && mMap != null) mMap.setMyLocationEnabled(true);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMarkerClickListener(this);

        // Below Android M location permissions are granted at install, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermission())
            mMap.setMyLocationEnabled(true);

        // Applies the stored speciality filter, which already calls addMarkers; the next line
        // rebuilds the markers again from the same filtered mVehicles.
        setSpecialitiesSelection(User.getSpecialitiesSelected());
        addMarkers();
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The vehicle is passed through a static field; it is the one selected by the last
                // marker click.
                VehicleMapActivity.sVehicle = mSelectedVehicle;
                Intent intent = new Intent(ClientMapActivity.this, VehicleMapActivity.class);
                startActivity(intent);
            }
        });
        // getInfoWindow returns a full custom view, so the map does not fall back to
        // getInfoContents.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.item_choose_marker, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView detail = (TextView) view.findViewById(R.id.detail);
                final ImageView image = (ImageView) view.findViewById(R.id.image);

                // mSelectedVehicle is set in onMarkerClick before showInfoWindow is called.
                title.setText(mSelectedVehicle.getName());
                detail.setText(mSelectedVehicle.getSpecialtyDescription());

                Log.d("EDLOG", "getInfoContents: " + mSelectedVehicle.foodTruckIconPath);

                SimpleTarget<Bitmap> iconTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        image.setImageBitmap(resource);
                        // An info window is drawn once into a bitmap, so loading the icon into the
                        // ImageView later has no visible effect; hiding and showing the window
                        // again redraws it with the loaded image. That asks for the icon again, so
                        // each marker is redrawn once.
                        if (marker != null && marker.isInfoWindowShown() && marker != mRefreshedMarker) {
                            mRefreshedMarker = marker;
                            marker.hideInfoWindow();
                            marker.showInfoWindow();
                        }
                    }
                };
                // Loads the icon as a bitmap with a placeholder shown until it is ready; the
                // application context keeps the request off the activity's lifecycle.
                Glide.with(getApplicationContext())
                        .load(mSelectedVehicle.foodTruckIconPath)
                        .asBitmap()
                        .placeholder(R.drawable.gallery_placeholder)
                        .into(iconTarget);
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Markers currently on the map; addMarkers replaces this list on every call.
     */
    ArrayList<Marker> mMarkersList;
    // Vehicle shown by each marker, same order as mMarkersList
    ArrayList<Vehicle> mMarkerVehicles;

    /**
     * Removes the previous markers, adds one per visible vehicle inside the radius, and collects
     * their positions into bounds for the camera.
     */
    private void addMarkers() {
        final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (mMarkersList != null && mMarkersList.size() > 0) {
            for (Marker mark : mMarkersList) {
                mark.remove();
            }
        }

        mMarkersList = new ArrayList<>();
        mMarkerVehicles = new ArrayList<>();

        for (Vehicle truck : mVehicles) {
            // User.radius is in kilometres and distanceValue is compared in metres; at 50 km or
            // more there is no distance limit. E.g. radius 5 keeps a vehicle 4800 m away and drops
            // one 5200 m away. The stored radius is used, not mRadius, so moving the bar does not
            // refilter markers.
            if (truck.isVisible && (User.radius >= 50 || !(truck.distanceValue > (User.radius * 1000)))) {
                MarkerOptions options = new MarkerOptions()
                        .position(truck.getLatLng())
                        .title(truck.getName());
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_orange));
                // Anchor sits horizontally centred and 73% down the pin image, so that point lies
                // on the vehicle's position.
                options.anchor(.5f, .73f);
                Marker marker = mMap.addMarker(options);
                bounds.include(marker.getPosition());
                mMarkersList.add(marker);
                mMarkerVehicles.add(truck);
            }
        }
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // the empty case returns before it.
        if(mMarkersList.size()==0){
            showNoVehiclesDialog();
            return;
        }
        final LatLngBounds builtBounds = bounds.build();
        // The camera fit is handed to ClientMapLoadedCallback with the map-loaded event; a later
        // call replaces this callback, so only the newest bounds are used.
        mMap.setOnMapLoadedCallback(new ClientMapLoadedCallback(this, builtBounds));
    }

    /**
     * More than one marker fits the bounds with 140 px padding; a single marker gives bounds with
     * no span, so the camera zooms to 18 on it instead. Needs at least one marker, which
     * addMarkers checks before registering the callback.
     */
    void moveCameraToBounds(LatLngBounds bounds) {
        CameraUpdate cameraUpdate;
        if (mMarkersList.size() > 1) {
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 140);
            mMap.animateCamera(cameraUpdate);
        } else {
            LatLng position = mMarkersList.get(0).getPosition();
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 18);
            mMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers not in mMarkersList give -1 and only centre the camera. Returning true consumes
        // the click, so the map's own centring and info window are skipped and the window is shown
        // only after mSelectedVehicle is set.
        int index = mMarkersList.indexOf(marker);
        if (index == -1) {
            centerCameraOnMarker(marker.getPosition());
        } else {
            mSelectedVehicle = mMarkerVehicles.get(index);
            centerCameraOnMarker(marker.getPosition());
            marker.showInfoWindow();
        }
        return true;
    }

    private void centerCameraOnMarker(LatLng position) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mSave and mSettings become non-null only here; showFilterView and hideFilterView use
        // them without a check.
        getMenuInflater().inflate(R.menu.filter, menu);
        mSave = menu.findItem(R.id.save);
        mSettings = menu.findItem(R.id.settings);
        mSave.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Closes the panel first; verifyRadius may then finish this activity.
        if (id == R.id.save){
            hideFilterView();
            verifyRadius();
        }else if(id == R.id.settings){
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void verifyRadius() {
        if(mRadius == -1) return;
        // An unchanged radius keeps the current screen; a new one is stored and the app goes back
        // through LoginActivity while this activity finishes.
        if(mRadius == User.radius) return;
        User.setRadius(mRadius);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Zoom 16 fits a 500 m radius and each doubling of the radius lowers it by one. E.g. a 5 km
     * circle gives scale 10, log2 of 10 is about 3.32, and 16 - 3.32 = 12.68 truncates to 12.
     * Without a circle the zoom is 1.
     */
    public int getZoomLevel() {
        int zoomLevel = 1;
        if (mCircle != null) {
            double radius = mCircle.getRadius();
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    @Override
    public void onBackPressed() {
        // A visible search button means the filter panel is closed, so back leaves the screen;
        // otherwise back only closes the panel.
        if(mSearch.isShown()) {
            super.onBackPressed();
        } else{
            hideFilterView();
        }
    }

    private void hideFilterView() {
        mSave.setVisible(false);
        mSearch.setVisibility(View.VISIBLE);
        mSettings.setVisible(true);
        findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
        findViewById(R.id.categories_layout).setVisibility(View.GONE);
        if (mCircle != null) mCircle.setVisible(false);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without location permission the coordinates are left unchanged, and a null last location
        // also leaves the previous values.
        if(checkPermission()) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                userLatitude = lastLocation.getLatitude();
                userLongitude = lastLocation.getLongitude();
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Runs on every resume, so onMapReady fires again, re-registers the listeners and rebuilds
        // the markers.
        mapFragment.getMapAsync(this);
    }

    /**
     * Highlights the list tab, dims the map tab and swaps the map layout for the vehicle list.
     */
    public void onTabList(View view) {
        ((ImageView) findViewById(R.id.icon_list)).setImageResource(R.drawable.ic_list_on);
        ((TextView) findViewById(R.id.text_list)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        findViewById(R.id.bar_list).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.icon_map)).setImageResource(R.drawable.ic_map_off);
        ((TextView) findViewById(R.id.text_map)).setTextColor(ContextCompat.getColor(this, R.color.tab_text));
        findViewById(R.id.bar_map).setVisibility(View.INVISIBLE);

        findViewById(R.id.map_Layout).setVisibility(View.GONE);
        findViewById(R.id.list_trucks).setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of onTabList: highlights the map tab and shows the map layout again in place of the
     * list.
     */
    public void onTabMap(View view) {
        ((ImageView) findViewById(R.id.icon_map)).setImageResource(R.drawable.ic_map_on);
        ((TextView) findViewById(R.id.text_map)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        findViewById(R.id.bar_map).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.icon_list)).setImageResource(R.drawable.ic_list_off);
        ((TextView) findViewById(R.id.text_list)).setTextColor(ContextCompat.getColor(this, R.color.tab_text));
        findViewById(R.id.bar_list).setVisibility(View.INVISIBLE);

        findViewById(R.id.map_Layout).setVisibility(View.VISIBLE);
        findViewById(R.id.list_trucks).setVisibility(View.GONE);
    }

}
