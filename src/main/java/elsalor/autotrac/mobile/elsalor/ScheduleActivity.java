/*
 * Shows and edits the weekly opening hours of the truck held in VehicleMapActivity.sVehicle.
 * onCreate asks RetrofitManager for that truck's schedules. loadDataSchedules turns whatever the
 * truck holds into exactly seven rows for ScheduleAdapter. Edits and the clear action go back
 * through RetrofitManager with the same truck.
 */
package elsalor.autotrac.mobile.elsalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.adapters.ScheduleAdapter;
import elsalor.autotrac.mobile.elsalor.model.Schedule;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.util.ArrayList;

/**
 * The opening hours of VehicleMapActivity.sVehicle, one row a day of the week.
 */
public class ScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Every method here reads sVehicle, so without it the screen finishes before any list or
        // request is set up.
        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }
        ((RecyclerView) findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(this));

        if (RetrofitManager.service == null) RetrofitManager.service = RetrofitManager.getService();
        RetrofitManager.getVehicleSchedules(VehicleMapActivity.sVehicle, this);
    }

    /**
     * Shows the seven days; a day that has both hours is open.
     */
    public void loadDataSchedules() {
        ArrayList<Schedule> week = new ArrayList<>();
        // Example: the server sends day 2 from 08:00 to 18:00, and day 3 with an empty closing
        // time. Day 2 becomes that server object, marked activated. Day 3 and the other days get a
        // blank, inactive Schedule of their own day. If two entries share a day and both have
        // times, the later one wins.
        for (int day = 0; day < 7; day++) {
            Schedule schedule = new Schedule(day);
            for (Schedule s : VehicleMapActivity.sVehicle.getSchedules()) {
                if (s.getDayOfWeek() == day && !s.getOpeningTime().isEmpty() && !s.getClosingTime().isEmpty()) {
                    schedule = s;
                    schedule.setActivated(true);
                }
            }
            week.add(schedule);
        }
        // The truck's list is replaced by these seven rows, so the adapter and later calls that
        // take sVehicle work on the same objects.
        VehicleMapActivity.sVehicle.setSchedules(week);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(new ScheduleAdapter(week, this));
    }

    public void onScheduleChanged() {
        RetrofitManager.deleteandPostSchedules(VehicleMapActivity.sVehicle, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.schedule_clear) {
            new MaterialDialog.Builder(this)
                    .content("Tem certeza que deseja apagar todos os horários?")
                    .positiveText("SIM")
                    .negativeText("NÃO")
                    .onPositive(new ScheduleActionCallback(this))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its parameters match the MaterialDialog button callback, the form used for the confirm
     * dialog's positive action.
     */
    void onClearConfirmed(MaterialDialog dialog, DialogAction which) {
        RetrofitManager.deleteSchedules(VehicleMapActivity.sVehicle, this);
    }
}
