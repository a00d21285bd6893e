/*
 * Lists the owner's trucks from RetrofitManager.vehicleList and opens the chosen one on
 * VehicleMapActivity. Each resume asks RetrofitManager to refresh the trucks, and refreshScreen
 * pushes the current static list into the adapter.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import elsalor.autotrac.mobile.elsalor.adapters.VehicleAdapter;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

/**
 * The owner's trucks; their availability is asked again each time the screen shows.
 */
public class VehicleListActivity extends AppCompatActivity {
    private VehicleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with whatever list is kept at creation. refreshScreen swaps in the
        // current one, since the static can be set to another list or to null meanwhile.
        mAdapter = new VehicleAdapter(RetrofitManager.vehicleList, this);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RetrofitManager.refreshVehicles(this);
    }

    public void refreshScreen() {
        mAdapter.setVehicles(RetrofitManager.vehicleList);
        mAdapter.notifyDataSetChanged();
    }

    public void onVehicleSelected(Vehicle vehicle) {
        // The truck goes through a static, not the intent, so it must be set before
        // VehicleMapActivity starts. That screen finishes if it finds null.
        VehicleMapActivity.sVehicle = vehicle;
        startActivity(new Intent(this, VehicleMapActivity.class));
    }
}
