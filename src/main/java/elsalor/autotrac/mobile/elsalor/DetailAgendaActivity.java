/*
 * Shows one agenda event of the selected vehicle and lets non-client users create, edit or delete
 * it through REST calls. The screen shares state through statics: sEvent is the event shown,
 * sNewEvent is the request body, and VehicleMapActivity.sVehicle must be set or the screen closes.
 * Menu items switch between view mode, with Edit and Delete visible and fields read-only, and edit
 * mode, with Save visible and fields open. onClick and onBackPressed read that mode from whether
 * Edit is visible. Save checks the form and then posts or puts it, and delete asks for
 * confirmation first; each request callback either finishes the activity or calls onError to
 * reopen the controls.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import elsalor.autotrac.mobile.elsalor.model.Event;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.EventPost;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailAgendaActivity extends AppCompatActivity{
    /**
     * A non-null value when onCreate runs means an existing event is shown; if it is null,
     * onCreate replaces it with an empty Event, so it is non-null afterwards.
     */
    public static Event sEvent = null;
    /**
     * Request body for post and put, recreated on every onCreate; its dates are kept in server
     * format, and its text fields are filled only when Save is pressed.
     */
    public static EventPost sNewEvent = null;
    private MenuItem mEdit;
    private MenuItem mSave;
    private MenuItem mDelete;
    public int placeHolder = R.drawable.add_photo;
    /**
     * True only when sEvent was null in onCreate; it picks post or put on save and decides what
     * onError restores.
     */
    private boolean isCreating = false;
    /**
     * Assigned in initFields and read by showDatePicker, so initFields must run before any date
     * tap.
     */
    private TextView mTextInitialDate;
    private TextView mTextFinalDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Evento da agenda");

        if (BuildConfig.FLAVOR.equals("client"))
            placeHolder = R.drawable.gallery_placeholder;

        sNewEvent = new EventPost();

        // Existing event: fields start read-only and its server-format dates are copied, so a save
        // with no date change sends them back unchanged.
        if (sEvent != null) {
            enableTextFields(false);
            sNewEvent.eventFinalDate = sEvent.finalDate;
            sNewEvent.eventDate = sEvent.eventDate;
        } else {
            sEvent = new Event();
            isCreating = true;
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded, so day 5 of
            // the third month of year Y gives "Y-3-5T03:00:00"; start and end both default to
            // today.
            String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "T03:00:00";
            sNewEvent.eventDate = date;
            sNewEvent.eventFinalDate = date;
        }

        // Every request needs the vehicle's code, so without a selected vehicle the screen closes,
        // and the return keeps initFields from running.
        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }

        initFields();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }

        // Hides any soft keyboard left open by the focused view when the screen comes back.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Toggles the three text inputs and both date views together; a disabled date view also stops
     * receiving clicks, so it never reaches onClick.
     */
    private void enableTextFields(boolean status) {
        ((EditText)findViewById(R.id.edit_event_address)).setEnabled(status);
        ((EditText)findViewById(R.id.edit_event_info)).setEnabled(status);
        ((EditText)findViewById(R.id.edit_event_nome)).setEnabled(status);
        findViewById(R.id.date_to).setEnabled(status);
        findViewById(R.id.date_from).setEnabled(status);
    }

    private void initFields() {
        if (sEvent != null) {
            ((EditText)findViewById(R.id.edit_event_nome)).setText(sEvent.getPlaceName());
            ((EditText)findViewById(R.id.edit_event_address)).setText(sEvent.getPlaceAddress());
            ((EditText)findViewById(R.id.edit_event_info)).setText(sEvent.getInfo());
            mTextInitialDate = (TextView) findViewById(R.id.date_from);
            mTextFinalDate = (TextView) findViewById(R.id.date_to);
            // The date views show sNewEvent's dates through its getters, and showDatePicker later
            // parses this text as day/month/year separated by slashes.
            mTextInitialDate.setText(sNewEvent.getInitialDate());
            mTextFinalDate.setText(sNewEvent.getFinalDate());
        }
    }

    public void onClick(View view) {
        // A visible Edit item means view mode, so taps on the dates are ignored until Edit is
        // pressed.
        if (mEdit.isVisible()) return;

        switch (view.getId()) {
            case R.id.date_from:
                showDatePicker(true);
                break;
            case R.id.date_to:
                showDatePicker(false);
                break;
            default:
                break;
        }
    }

    public void showDatePicker(final boolean isInitialDate) {
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // selectedMonth is zero-based: day 9 of the twelfth month of year Y arrives as 11,
                // is shown as "9/12/Y" and is sent as "Y-12-9T03:00:00".
                String selectedDate = selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear;
                String dateForServer = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay + "T03:00:00";

                // Choosing a start date also resets the end date to the same day, so a fresh
                // start never keeps an older end.
                if (isInitialDate) {
                    mTextInitialDate.setText(selectedDate);
                    mTextFinalDate.setText(selectedDate);
                    sNewEvent.eventDate = dateForServer;
                    sNewEvent.eventFinalDate = dateForServer;
                } else {
                    mTextFinalDate.setText(selectedDate);
                    sNewEvent.eventFinalDate = dateForServer;
                }

            }
        };
        // Parsing starts from the start date; for the end picker these values are replaced by the
        // end date's, and Integer.valueOf throws if the text lacks three numeric parts.
        String date = mTextInitialDate.getText().toString();
        String[] aux = date.split("/");

        int day = Integer.valueOf(aux[0]);
        int month = Integer.valueOf(aux[1]);
        int year = Integer.valueOf(aux[2]);

        if (!isInitialDate) {
            date = mTextFinalDate.getText().toString();
            aux = date.split("/");

            day = Integer.valueOf(aux[0]);
            month = Integer.valueOf(aux[1]);
            year = Integer.valueOf(aux[2]);
        }

        // month - 1 turns the month back into the dialog's zero-based index, so "9/12/Y" opens on
        // index 11.
        DatePickerDialog picker = new DatePickerDialog(this, datePickerListener, year, month - 1, day);
        picker.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The client flavor gets no menu, so mEdit, mSave and mDelete stay null there.
        if (BuildConfig.FLAVOR.equals("client")) return true;
        getMenuInflater().inflate(R.menu.cadastro, menu);
        mEdit = menu.findItem(R.id.cadastro_edit);
        mSave = menu.findItem(R.id.cadastro_save);
        mDelete = menu.findItem(R.id.cadastro_delete);

        // When creating, only Save is shown; for an existing event, visibility comes from the menu
        // resource.
        if (isCreating) {
            mSave.setVisible(true);
            mEdit.setVisible(false);
            mDelete.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        // Enters edit mode: the fields open and Save replaces Edit and Delete.
        if (id == R.id.cadastro_edit) {
            enableTextFields(true);
            mEdit.setVisible(false);
            mDelete.setVisible(false);
            mSave.setVisible(true);
        } else if (id == R.id.cadastro_save) {
            // Screen text is copied into sNewEvent only here; the dates are already there from
            // onCreate or the picker.
            String name = ((EditText)findViewById(R.id.edit_event_nome)).getText().toString();
            String address = ((EditText)findViewById(R.id.edit_event_address)).getText().toString();
            String info = ((EditText)findViewById(R.id.edit_event_info)).getText().toString();


            sNewEvent.setPlaceName(name);
            sNewEvent.setPlaceAddress(address);
            sNewEvent.setInfo(info);

            // Name and address must not be empty; returning here leaves the form open so the user
            // can correct it.
            if (sEvent == null || sNewEvent.getPlaceName().isEmpty()) {
                Utils.showAlert("Erro", "É necessário informar o nome do local", this);
                return false;
            }

            if (sNewEvent.getPlaceAddress().isEmpty()) {
                Utils.showAlert("Erro", "É necessário informar o endereço do local", this);
                return false;
            }


            // Save is disabled rather than hidden so a second tap cannot send a duplicate request
            // while one is pending; onError enables it again on failure.
            if (isCreating) {
                callPostEvent(VehicleMapActivity.sVehicle, sNewEvent);
                enableTextFields(false);
                mEdit.setVisible(false);
                mDelete.setVisible(false);
                mSave.setEnabled(false);
            } else {
                enableTextFields(false);
                mEdit.setVisible(false);
                mDelete.setVisible(false);
                mSave.setEnabled(false);
                callEditEvent(VehicleMapActivity.sVehicle, sNewEvent);
            }
            return false;
        } else if (id == R.id.cadastro_delete) {
            onDeleteClicked();
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onDeleteClicked() {
        // Deletion needs confirmation: only SIM sends the request, and NÃO just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Tem certeza que deseja excluir esse evento?")
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Edit and Delete stay hidden while the delete request runs; onError shows
                        // Delete again on failure.
                        callDeleteEvent(VehicleMapActivity.sVehicle);
                        enableTextFields(false);
                        mEdit.setVisible(false);
                        mDelete.setVisible(false);
                        dialog.dismiss();
                    }
                }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    public void callPostEvent(final Vehicle vehicle, final EventPost event) {
        // The shared Retrofit service is created on first use and reused by all three request
        // methods.
        if (RetrofitManager.service == null)
            RetrofitManager.service = RetrofitManager.getService();

        // The Authorization value is "Basic " followed by User.email, a colon and User.password as
        // plain text; vehicle.code selects the vehicle.
        RetrofitManager.service.postEvent("Basic " + User.email + ":" + User.password, vehicle.code, event).enqueue(new Callback<Void>() {
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Codes from 400 through 598 count as failure, and any other code, such as 200 or
                // 204, is treated as success.
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_create), DetailAgendaActivity.this);
                    onError();
                } else {
                    // After a successful post, the vehicle's events are requested again through
                    // RetrofitManager with this activity passed along; this method does not finish
                    // the activity itself.
                    RetrofitManager.getVehicleEvents(vehicle, DetailAgendaActivity.this);
                }
            }

            // onFailure covers transport errors that have no HTTP response, and it gets the same
            // alert and recovery as an error status.
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load vehicles");
                Utils.showAlert("Erro.", getString(R.string.error_create), DetailAgendaActivity.this);
                onError();
            }
        });
    }

    public void callEditEvent(final Vehicle vehicle, final EventPost event) {
        if (RetrofitManager.service == null)
            RetrofitManager.service = RetrofitManager.getService();

        // sEvent.getCode() identifies the event being replaced, so this applies only to an
        // existing event.
        RetrofitManager.service.putEvent("Basic " + User.email + ":" + User.password, vehicle.code, sEvent.getCode(), event).enqueue(new Callback<Void>() {
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_edit), DetailAgendaActivity.this);
                    onError();
                } else {
                    // On success, the shared sEvent is updated in place with the values just sent,
                    // so code still holding that object sees the edit without fetching it again.
                    sEvent.setPlaceName(event.placeName);
                    sEvent.setInfo(event.info);
                    sEvent.setPlaceAddress(event.placeAddress);
                    sEvent.setFinalDate(event.eventFinalDate);
                    sEvent.setEventDate(event.eventDate);
                    finish();
                }
            }

            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_edit), DetailAgendaActivity.this);
                onError();
            }
        });
    }

    public void callDeleteEvent(final Vehicle vehicle) {
        if (RetrofitManager.service == null)
            RetrofitManager.service = RetrofitManager.getService();

        RetrofitManager.service.deleteEvent("Basic " + User.email + ":" + User.password, vehicle.code, sEvent.getCode()).enqueue(new Callback<Void>() {
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_delete), DetailAgendaActivity.this);
                    onError();
                } else {
                    // The deleted event is removed from the vehicle's event list before the screen
                    // closes.
                    vehicle.getEvents().remove(sEvent);
                    finish();
                }
            }

            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_delete), DetailAgendaActivity.this);
                onError();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clients always leave directly.
        if (User.isClient) {
            super.onBackPressed();
        } else if (!isCreating && !mEdit.isVisible()) {
            mEdit.setVisible(true);
            mDelete.setVisible(true);
            mSave.setVisible(false);
            enableTextFields(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called after a failed request to allow another attempt; delete only comes back for an
     * existing event, since a new one has nothing to delete: its fields open again instead.
     */
    public void onError() {
        mSave.setEnabled(true);
        if (!isCreating) {
            mDelete.setVisible(true);
            mDelete.setEnabled(true);
        } else {
            enableTextFields(true);
        }
    }
}
