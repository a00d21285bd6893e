/*
 * Starts the app in one of two modes, chosen by the static User.isClient. A client gets no layout.
 * Once fine location is granted, loadNearby stores the last known position in ClientMapActivity's
 * static coordinates and asks RetrofitManager to load the trucks around them. An owner gets the
 * sign-in form instead. onClick checks both fields and sends the login; on success it keeps the
 * credentials in User and asks RetrofitManager to load the owner's data. A rejected login or a
 * network failure only shows an alert and leaves the form as it is.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * The launcher: the owner signs in here; a client gets no form, the trucks near him are loaded.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client branch returns before setContentView, so this screen shows no layout of its
        // own while the permission prompt or the load is pending.
        if (User.isClient) {
            if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                loadNearby();
            } else {
                // Request code 0 is never checked in onRequestPermissionsResult, so any answer
                // there leads to loadNearby.
                ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION}, 0);
            }
            return;
        }
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs whether or not the permission was granted. loadNearby checks it again, and
        // when it was denied, loads around the coordinates already kept.
        loadNearby();
    }

    /**
     * Measures the trucks from the device's last known position, or from the last one kept.
     */
    private void loadNearby() {
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The first enabled provider with a cached fix wins. If none has one, the kept
            // coordinates are left unchanged and used as they are.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    ClientMapActivity.userLatitude = location.getLatitude();
                    ClientMapActivity.userLongitude = location.getLongitude();
                    break;
                }
            }
        }
        RetrofitManager.vehicleList = null;
        // The coordinates are read after the loop, so they are either fresh from a provider or
        // whatever was stored before.
        RetrofitManager.loadAppDataClient(this, true, ClientMapActivity.userLatitude, ClientMapActivity.userLongitude);
    }

    public void onClick(View view) {
        final String email = ((EditText) findViewById(R.id.edit_email)).getText().toString();
        final String password = ((EditText) findViewById(R.id.edit_password)).getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Utils.showAlert("Erro", "Preencha o e-mail e a senha", this);
            return;
        }

        if (RetrofitManager.service == null) RetrofitManager.service = RetrofitManager.getService();
        RetrofitManager.service.login(email, password, "").enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only codes 400 to 598 count as a rejection. Any other code, 2xx or 3xx included,
                // is treated as a successful login.
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro", "E-mail ou senha inválidos", LoginActivity.this);
                } else {
                    // The credentials are kept only once the server has answered outside 400 to
                    // 598. The truck list kept so far is dropped before the owner's data is
                    // loaded.
                    User.email = email;
                    User.password = password;
                    RetrofitManager.vehicleList = null;
                    RetrofitManager.loadAppData(LoginActivity.this, true);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert(getString(R.string.desculpe), getString(R.string.nointernet), LoginActivity.this);
            }
        });
    }
}
