/*
 * Tests the weekly opening-hours screen reached from the hub. One day's hours are set in its
 * dialog, saved to the server and shown. Saved days come back on reopening, and a cancelled edit
 * is not sent. Clearing all days asks first and keeps the hours when the server refuses. setDay
 * opens a day's dialog, answers both time pickers and saves; open() waits until all seven rows are
 * bound.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.next;
import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// all seven days on screen
@Config(qualifiers = "h640dp")
public class ScheduleActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void mondayHoursSetFromTheHubAreSavedAndShown() {
        VehicleMapActivity hub = AppHarness.openHub();
        ScheduleActivity schedule = open(hub);
        RecyclerView week = schedule.findViewById(R.id.list);
        // Row 1 is Monday ("Seg") and is sent as dayOfWeek 1.
        assertEquals("Seg", text(week.getChildAt(1), R.id.text_day));

        setDay(week, 1, 8, 0, 17, 30);
        waitFor(() -> app.server.get("foodtrucks/ft1/schedules").size() == 1);
        // The server stores each day as dayOfWeek plus zero-padded "HH:mm" opening and closing
        // times.
        assertEquals("[{\"dayOfWeek\":1,\"openingTime\":\"08:00\",\"closingTime\":\"17:30\"}]",
                app.server.get("foodtrucks/ft1/schedules").toString());
        waitFor(() -> text(week.getChildAt(1), R.id.text_status).equals("das 08:00 às 17:30"));
        for (int day = 0; day < 7; day++) {
            // Every day without saved hours shows "Fechado".
            if (day != 1) assertEquals("Fechado", text(week.getChildAt(day), R.id.text_status));
        }
    }

    @Test
    public void savedDaysShowOnReopeningAndACancelledEditIsNotSent() {
        VehicleMapActivity hub = AppHarness.openHub();
        RecyclerView week = open(hub).findViewById(R.id.list);
        setDay(week, 1, 8, 0, 17, 30);
        waitFor(() -> app.server.get("foodtrucks/ft1/schedules").size() == 1);
        setDay(week, 3, 9, 5, 18, 0);
        waitFor(() -> app.server.get("foodtrucks/ft1/schedules").size() == 2);

        // Reopening from the hub builds a new screen, so these rows come from what was saved.
        RecyclerView again = open(hub).findViewById(R.id.list);
        assertEquals("das 08:00 às 17:30", text(again.getChildAt(1), R.id.text_status));
        assertEquals("das 09:05 às 18:00", text(again.getChildAt(3), R.id.text_status));
        assertEquals("Fechado", text(again.getChildAt(2), R.id.text_status));

        // Wednesday's dialog starts from its hours; a changed time, then back, sends nothing
        again.getChildAt(3).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getCustomView();
        // The dialog starts from the day's saved start time.
        assertEquals("Iniciar às: 09:05", text(form, R.id.text_start_time));
        pick(form.findViewById(R.id.text_start_time), 10, 0);
        // Cancelling after changing the start time to 10:00 must not send it; saving another day
        // afterwards shows that entry 1 still holds 09:05.
        dialog.cancel();
        setDay(again, 5, 11, 0, 15, 0);
        waitFor(() -> app.server.get("foodtrucks/ft1/schedules").size() == 3);
        assertEquals("{\"dayOfWeek\":3,\"openingTime\":\"09:05\",\"closingTime\":\"18:00\"}",
                app.server.get("foodtrucks/ft1/schedules").get(1).toString());
        // the list is drawn again from what was sent
        waitFor(() -> text(again.getChildAt(5), R.id.text_status).equals("das 11:00 às 15:00")
                && text(again.getChildAt(3), R.id.text_status).equals("das 09:05 às 18:00"));
    }

    @Test
    public void clearAllAsksFirstAndARefusalKeepsTheHours() {
        ScheduleActivity schedule = open(AppHarness.openHub());
        RecyclerView week = schedule.findViewById(R.id.list);
        setDay(week, 1, 8, 0, 17, 30);
        waitFor(() -> app.server.get("foodtrucks/ft1/schedules").size() == 1);

        User.password = "errada";
        clearAll(schedule, DialogAction.POSITIVE);
        // The wrong password makes the clear fail with the generic error, and the saved day stays
        // both on the server and on screen.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(schedule.getString(R.string.error_generic)));
        assertEquals(1, app.server.get("foodtrucks/ft1/schedules").size());
        assertEquals("das 08:00 às 17:30", text(week.getChildAt(1), R.id.text_status));

        User.password = AppHarness.PASSWORD;
        // Answering no sends nothing.
        clearAll(schedule, DialogAction.NEGATIVE);
        assertEquals(1, app.server.get("foodtrucks/ft1/schedules").size());
        clearAll(schedule, DialogAction.POSITIVE);
        waitFor(() -> app.server.get("foodtrucks/ft1/schedules").size() == 0);
        waitFor(() -> text(week.getChildAt(1), R.id.text_status).equals("Fechado"));
        for (int day = 0; day < 7; day++) {
            assertEquals("Fechado", text(week.getChildAt(day), R.id.text_status));
        }
    }

    private static void clearAll(ScheduleActivity schedule, DialogAction answer) {
        // The main looper is idled before the menu tap and after the answer so queued work runs in
        // between.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(schedule).clickMenuItem(R.id.schedule_clear);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScheduleActivity open(VehicleMapActivity hub) {
        hub.findViewById(R.id.bt_schedule).performClick();
        ScheduleActivity schedule = next(hub, ScheduleActivity.class);
        RecyclerView week = schedule.findViewById(R.id.list);
        // Waits for exactly seven day rows; the screen height set in @Config keeps them all on
        // screen.
        waitFor(() -> week.getChildCount() == 7);
        return schedule;
    }

    // the day's dialog: both pickers, then save
    private static void setDay(RecyclerView week, int day, int h1, int m1, int h2, int m2) {
        week.getChildAt(day).performClick();
        View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        pick(form.findViewById(R.id.text_start_time), h1, m1);
        pick(form.findViewById(R.id.text_stop_time), h2, m2);
        form.findViewById(R.id.bt_save).performClick();
    }

    private static void pick(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time on the picker the field opened, then confirms with OK.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
