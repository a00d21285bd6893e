/*
 * Shows one truck, taken from the static sVehicle: a map pin, its status, and lists of its menu,
 * promotions, photos and events. The availability switch asks for confirmation, and on SIM sends
 * the new value to the server. Either way, refreshScreen then sets the switch back to whatever the
 * truck holds. Clients see the same screen with the switch and the add buttons hidden. onResume
 * rebuilds every list from sVehicle, and for owners also asks RetrofitManager to refresh the
 * trucks. The add buttons clear the detail screens' statics and start them.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import elsalor.autotrac.mobile.elsalor.adapters.AgendaAdapter;
import elsalor.autotrac.mobile.elsalor.adapters.CardapioAdapter;
import elsalor.autotrac.mobile.elsalor.adapters.GalleryAdapter;
import elsalor.autotrac.mobile.elsalor.adapters.PromoAdapter;
import elsalor.autotrac.mobile.elsalor.model.Category;
import elsalor.autotrac.mobile.elsalor.model.Product;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.IsVisible;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.views.WorkaroundMapFragment;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The truck's hub: its place on the map, its availability, and its menu, promotions, photos and
 * events. The truck is the static sVehicle, set before the screen starts.
 */
public class VehicleMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Shared with ScheduleActivity, VehicleListActivity and the detail screens. onCreate and
     * onResume finish this screen when it is null.
     */
    public static Vehicle sVehicle;

    /**
     * While the confirm dialog is open, the switch shows the user's wish. The truck's isVisible
     * stays the stored value until the server accepts the change.
     */
    private SwitchCompat mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_map);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (sVehicle == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(sVehicle.getName());

        // the map takes its gestures from the scrolling screen
        final ViewGroup scroll = findViewById(R.id.scroll);
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The fragment's listener makes the scroll view stop intercepting the touch, so drags
        // reach the map rather than scrolling the page.
        mapFragment.setListener(() -> scroll.requestDisallowInterceptTouchEvent(true));
        mapFragment.getMapAsync(this);

        mSwitch = findViewById(R.id.switch_visible);
        mSwitch.setChecked(sVehicle.isVisible);
        mSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // setChecked from refreshScreen or onVisibilityCanceled also fires this listener.
            // Because the switch then matches isVisible, it returns here without opening a new
            // dialog.
            if (isChecked == sVehicle.isVisible) return;
            // The dialog is not cancelable, so it ends only through SIM or NÃO, and each path puts
            // the switch back in step with the truck.
            new AlertDialog.Builder(this)
                    .setMessage(isChecked ? "Deseja ficar disponível para os clientes?" : "Deseja ficar indisponível para os clientes?")
                    .setPositiveButton("SIM", new VehicleMapFirstClickListener(this))
                    .setNegativeButton("NÃO", new VehicleMapSecondClickListener(this))
                    .setCancelable(false)
                    .show();
        });

        if (User.isClient) {
            // Client mode hides the switch and the four add buttons; bt_schedule and bt_cadastro
            // are not in this list.
            for (int id : new int[]{R.id.switch_visible, R.id.bt_add_product, R.id.bt_add_promo, R.id.bt_add_photo, R.id.bt_add_event}) {
                findViewById(id).setVisibility(View.GONE);
            }
        }

        ((RecyclerView) findViewById(R.id.cardapio_list)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(R.id.promo_list)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(R.id.gallery_list)).setLayoutManager(new GridLayoutManager(this, 3));
        ((RecyclerView) findViewById(R.id.agenda_list)).setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions()
                .position(sVehicle.getLatLng())
                .title(sVehicle.getName())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_orange)));
        // Zoom 15 is applied to the same coordinates as the marker, so the pin is centred.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sVehicle.getLatLng(), 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sVehicle == null) {
            finish();
            return;
        }
        // The lists are built from sVehicle first, then the status and switch. Only for owners are
        // the trucks also refreshed through RetrofitManager.
        refreshLists();
        refreshScreen();
        if (!User.isClient) RetrofitManager.refreshVehicles(this);
    }

    public void refreshScreen() {
        // The status text is recomputed from isVisible on every call, so it follows changes made
        // by onVisibilityConfirmed.
        sVehicle.setStatus();
        TextView status = findViewById(R.id.text_status);
        status.setText(sVehicle.getStatus());
        status.setTextColor(getResources().getColor(sVehicle.isVisible ? R.color.colorGreen : R.color.colorRed));
        mSwitch.setChecked(sVehicle.isVisible);
    }

    private void refreshLists() {
        // the menu grouped by category, the category named on its first product
        ArrayList<Product> products = new ArrayList<>(sVehicle.getProducts());
        // Sorting a copy keeps the truck's own list in its order, but the Product objects are
        // shared, and their name and flag are set here. Example: category codes 3, 1, 3, 2 sort to
        // 1, 2, 3, 3, and isFirtCategory becomes true, true, true, false. The sort is stable, so
        // the two products of category 3 keep their relative order.
        Collections.sort(products, (p1, p2) -> Integer.compare(p1.getCategoryCode(), p2.getCategoryCode()));
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            // Every category is checked. The last one whose code matches gives the name, and with
            // no match the name set earlier stays.
            for (Category category : sVehicle.getCategories()) {
                if (category.getCode() == product.getCategoryCode()) product.setCategoryName(category.getName());
            }
            product.isFirtCategory = i == 0 || products.get(i - 1).getCategoryCode() != product.getCategoryCode();
        }
        ((RecyclerView) findViewById(R.id.cardapio_list)).setAdapter(new CardapioAdapter(products, this));
        ((RecyclerView) findViewById(R.id.promo_list)).setAdapter(new PromoAdapter(sVehicle.getSales(), this));
        ((RecyclerView) findViewById(R.id.gallery_list)).setAdapter(new GalleryAdapter(sVehicle.getImages(), this));
        ((RecyclerView) findViewById(R.id.agenda_list)).setAdapter(new AgendaAdapter(sVehicle.getEvents(), this));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_add_product:
                // Each add button clears the static of the screen it starts, so no item from an
                // earlier edit is left in it.
                DetailProductActivity.sProduct = null;
                startActivity(new Intent(this, DetailProductActivity.class));
                break;
            case R.id.bt_add_promo:
                choosePromotionProduct();
                break;
            case R.id.bt_add_photo:
                DetailGalleryActivity.image = null;
                startActivity(new Intent(this, DetailGalleryActivity.class));
                break;
            case R.id.bt_add_event:
                DetailAgendaActivity.sEvent = null;
                startActivity(new Intent(this, DetailAgendaActivity.class));
                break;
            case R.id.bt_schedule:
                startActivity(new Intent(this, ScheduleActivity.class));
                break;
            case R.id.bt_cadastro:
                startActivity(new Intent(this, CadastroActivity.class));
                break;
        }
    }

    private void choosePromotionProduct() {
        final ArrayList<Product> products = sVehicle.getProducts();
        // names[i] is taken from products.get(i), so the index the dialog returns picks the same
        // product below.
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).getName();
        }
        new MaterialDialog.Builder(this)
                .title("Escolha o produto")
                .items(names)
                .itemsCallback((dialog, view, which, text) -> {
                    // The chosen product goes to DetailSaleActivity with the sale cleared to null.
                    DetailSaleActivity.sProduct = products.get(which);
                    DetailSaleActivity.sSale = null;
                    startActivity(new Intent(this, DetailSaleActivity.class));
                })
                .show();
    }

    void onVisibilityConfirmed(DialogInterface dialog, int which) {
        // By now the switch shows the user's choice, so that is the requested value, sent as the
        // text "true" or "false".
        final boolean visible = mSwitch.isChecked();
        IsVisible patch = new IsVisible();
        patch.value = String.valueOf(visible);

        if (RetrofitManager.service == null) RetrofitManager.service = RetrofitManager.getService();
        // The header is "Basic " followed by the stored email, a colon and the password. The
        // truck's code names the target.
        RetrofitManager.service.patchVisible("Basic " + User.email + ":" + User.password, sVehicle.code,
                Collections.singletonList(patch)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Codes 400 to 598 leave isVisible as it was, and any other response stores the
                // new value. In both cases refreshScreen then realigns the switch with isVisible.
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_edit), VehicleMapActivity.this);
                } else {
                    sVehicle.setVisible(visible);
                }
                refreshScreen();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // After a network failure, the switch likewise falls back to the stored state.
                Utils.showAlert("Erro.", getString(R.string.error_edit), VehicleMapActivity.this);
                refreshScreen();
            }
        });
    }

    void onVisibilityCanceled(DialogInterface dialog, int which) {
        // Puts the switch back to the stored value. The listener sees the match and opens no
        // dialog.
        mSwitch.setChecked(sVehicle.isVisible);
    }
}
