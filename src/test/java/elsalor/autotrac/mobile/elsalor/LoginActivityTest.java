/*
 * Tests the login screen and what follows it. The launcher opens the login form, the owner's login
 * lists his two trucks with their status, and bad input is answered with alerts. A failed data
 * load offers a retry that works once the server is back. Two helpers, text and message, read a
 * view's text and an alert's message and are reused by the other screens' tests.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.EMAIL;
import static elsalor.autotrac.mobile.elsalor.AppHarness.PASSWORD;
import static elsalor.autotrac.mobile.elsalor.AppHarness.next;
import static elsalor.autotrac.mobile.elsalor.AppHarness.typeAndLogin;
import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the package manager and builds it by class name, so
        // the test follows the manifest rather than naming LoginActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        assertEquals(LoginActivity.class, activity.getClass());
        assertEquals("E-mail", ((EditText) activity.findViewById(R.id.edit_email)).getHint().toString());
        assertEquals("Senha", ((EditText) activity.findViewById(R.id.edit_password)).getHint().toString());
    }

    @Test
    public void ownerLoginListsHisTrucksWithTheirStatus() {
        VehicleListActivity list = AppHarness.login();

        assertEquals(EMAIL, User.email);
        RecyclerView trucks = list.findViewById(R.id.list);
        waitFor(() -> trucks.getChildCount() == 2);
        assertEquals("Burger da Paulista", text(trucks.getChildAt(0), R.id.vehicle_name));
        assertEquals("Disponível", text(trucks.getChildAt(0), R.id.vehicle_status));
        assertEquals("Sushi Sul", text(trucks.getChildAt(1), R.id.vehicle_name));
        assertEquals("Indisponível", text(trucks.getChildAt(1), R.id.vehicle_status));

        // a refresh the server refuses leaves the list as it was
        User.password = "errada";
        // Calling onResume reloads the trucks; the wrong password makes that load fail, seen
        // through the EDLOG log line, and the shown status must stay.
        list.onResume();
        waitFor(() -> ShadowLog.getLogsForTag("EDLOG").stream().anyMatch(log -> log.msg.equals("onFailure: failed to load vehicles")));
        assertEquals("Indisponível", text(trucks.getChildAt(1), R.id.vehicle_status));
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAnAlert() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, EMAIL, "");
        // The empty-password alert is checked without waiting, so it comes from the form itself,
        // before any request.
        assertEquals("Preencha o e-mail e a senha", message(ShadowAlertDialog.getLatestAlertDialog()));

        typeAndLogin(login, EMAIL, "errada");
        // The wrong password only fails after the server answers, so the alert is polled; the user
        // must stay signed out with no screen started.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("E-mail ou senha inválidos"));
        assertNull(User.email);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedLoadOffersTryAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        User.email = EMAIL;
        User.password = "errada";
        // The list is cleared first so the later null check reflects only these loads.
        RetrofitManager.vehicleList = null;
        RetrofitManager.loadAppData(login, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The first failure, from the wrong password, also shows a dialog; it is dismissed so the
        // next wait sees a new one.
        ShadowDialog.getLatestDialog().dismiss();
        User.password = PASSWORD;
        // With the server down, the load fails even with the right password.
        app.server.shutdown();
        RetrofitManager.loadAppData(login, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNull(RetrofitManager.vehicleList);

        app.server.start();
        // After restarting the server, the dialog's positive button retries and the vehicle list
        // opens with both trucks.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        VehicleListActivity list = next(login, VehicleListActivity.class);
        assertNotNull(list);
        assertEquals(2, RetrofitManager.vehicleList.size());
    }

    static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        // Returns "" when no alert exists yet, so polling lambdas can call equals before the first
        // alert without a null dereference.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }
}
