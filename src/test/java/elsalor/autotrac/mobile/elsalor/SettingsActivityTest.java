/*
 * Tests signing out from the settings screen. Declining the prompt must leave the user's e-mail,
 * password and cached vehicles in place with the screen open. Confirming clears all three,
 * finishes the screen and starts the login screen in a fresh task; that intent is then built to
 * show it opens the login form.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void sairAsksFirstThenSignsOutToTheLoginScreen() {
        User.email = AppHarness.EMAIL;
        User.password = AppHarness.PASSWORD;
        // One vehicle is added so clearing the cached list can be seen.
        RetrofitManager.vehicleList.add(new Vehicle());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        answer(settings, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AppHarness.EMAIL, User.email);
        assertEquals(AppHarness.PASSWORD, User.password);
        assertEquals(1, RetrofitManager.vehicleList.size());
        // Declining starts no other screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        answer(settings, DialogInterface.BUTTON_POSITIVE);
        assertNull(User.email);
        assertNull(User.password);
        assertNull(RetrofitManager.vehicleList);
        assertTrue(settings.isFinishing());
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly a new task that clears the old one, so back cannot return to
        // the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        assertNotNull(login.findViewById(R.id.edit_email));
    }

    private static void answer(SettingsActivity settings, int button) {
        settings.findViewById(R.id.bt_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tem certeza que deseja sair?", message(dialog));
        // Answers the prompt, then idles the main looper so the click's effects run before the
        // asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
