/*
 * Robolectric test of the event editor reached from the truck hub. It checks the required-field
 * alerts and date picking, then creates an event, reopens it read-only, edits it and deletes it,
 * reading the event back from the server after each save. The helpers menu, texts, finishWith,
 * hubList, tap, pick, today and delete come from DetailSaleActivityTest through static imports.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;


import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static elsalor.autotrac.mobile.elsalor.AppHarness.*;
import static elsalor.autotrac.mobile.elsalor.DetailSaleActivityTest.*;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetailAgendaActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void eventAddedFromTheHubIsListedEditedAndDeleted() {
        VehicleMapActivity hub = openHub();
        hub.findViewById(R.id.bt_add_event).performClick();
        DetailAgendaActivity event = next(hub, DetailAgendaActivity.class);
        // A new event starts with both dates set to today.
        assertEquals(today() + " " + today(), texts(event, R.id.date_from, R.id.date_to));
        // Saving with nothing filled shows the first missing-field alert. The place name is
        // checked before the address.
        menu(event, R.id.cadastro_save);
        assertEquals("É necessário informar o nome do local", message(ShadowAlertDialog.getLatestAlertDialog()));
        type(event, "Parque Ibirapuera", "", "");
        menu(event, R.id.cadastro_save);
        assertEquals("É necessário informar o endereço do local", message(ShadowAlertDialog.getLatestAlertDialog()));
        type(event, "Parque Ibirapuera", "Av. Pedro Álvares Cabral", "Domingo à tarde");
        event.findViewById(R.id.date_from).performClick();
        // The picker's month argument is zero-based, so 6 shows as 7. Picking the start date also
        // moves the end date to the same day.
        pick((DatePickerDialog) ShadowDialog.getLatestDialog(), 2031, 6, 20);
        assertEquals("20/7/2031 20/7/2031", texts(event, R.id.date_from, R.id.date_to));
        finishWith(event, R.id.cadastro_save);
        assertEquals("2031-7-20T03:00:00 2031-7-20T03:00:00", event().get("eventDate").getAsString() + " " + event().get("finalDate").getAsString());

        // The new event is the second row of the hub's event list, after the existing one.
        RecyclerView events = hubList(R.id.agenda_list, 2);
        assertEquals("Parque Ibirapuera 20/7/2031", texts(events.getChildAt(1), R.id.item_name, R.id.item_date));
        event = tap(events, 1, DetailAgendaActivity.class);
        // An opened event is read-only until the edit item is chosen; both states are joined into
        // one string.
        boolean readOnly = !event.findViewById(R.id.edit_event_nome).isEnabled();
        menu(event, R.id.cadastro_edit);
        assertEquals("true true", readOnly + " " + event.findViewById(R.id.edit_event_nome).isEnabled());
        // An empty info field is accepted on save.
        type(event, "Parque Villa-Lobos", "Av. Prof. Fonseca Rodrigues", "");
        finishWith(event, R.id.cadastro_save);
        assertEquals("Parque Villa-Lobos", event().get("placeName").getAsString());

        delete(tap(events, 1, DetailAgendaActivity.class));
        // After the delete, only the event that was there before remains on the server.
        assertEquals(1, app.server.get("foodtrucks/ft1/events").size());
    }

    /**
     * The server's event at index 1, the one this test adds.
     */
    private JsonObject event() {
        return app.server.get("foodtrucks/ft1/events").get(1).getAsJsonObject();
    }

    private static void type(Activity event, String name, String address, String info) {
        ((EditText) event.findViewById(R.id.edit_event_nome)).setText(name);
        ((EditText) event.findViewById(R.id.edit_event_address)).setText(address);
        ((EditText) event.findViewById(R.id.edit_event_info)).setText(info);
    }
}
