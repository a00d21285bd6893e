/*
 * Robolectric test of the profile screen and its editor, run against the server that the
 * AppHarness rule starts. It goes from the truck hub to the profile, then edits the name, site,
 * speciality and photo. A save the server refuses must re-enable the save item and leave the
 * server's data unchanged. An accepted save must update the server and, after a pause and resume,
 * the profile.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import elsalor.autotrac.mobile.elsalor.model.User;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.next;
import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CadastroActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void editedProfileReachesTheServerAndShowsOnTheProfileUnlessRefused() throws Exception {
        // This runs before openHub, while the statics the harness reset hold no truck, so the
        // profile is expected to finish itself at once.
        assertTrue(Robolectric.buildActivity(CadastroActivity.class).setup().get().isFinishing());
        VehicleMapActivity hub = AppHarness.openHub();
        hub.findViewById(R.id.bt_cadastro).performClick();
        // The controller is kept so the profile can be paused and resumed later to reload its
        // fields.
        var controller = Robolectric.buildActivity(CadastroActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        CadastroActivity profile = controller.get();
        assertEquals("Burger da Paulista", text(profile, R.id.cadastro_name));
        // Profile fields are read-only. Tapping the e-mail field must start an intent carrying a
        // mailto URI.
        assertFalse(profile.findViewById(R.id.cadastro_name).isFocusable());
        assertEquals("mailto:contato@burgerdapaulista.example", tap(profile, R.id.cadastro_email));

        shadowOf(profile).clickMenuItem(R.id.cadastro_edit);
        CadastroEditActivity edit = next(profile, CadastroEditActivity.class);
        ((TextView) edit.findViewById(R.id.cadastro_name)).setText("Burger da Augusta");
        ((TextView) edit.findViewById(R.id.cadastro_site)).setText("www.burgerdaaugusta.com.br");
        edit.findViewById(R.id.button_speciality).performClick();
        // Idling the main looper lets the speciality dialog show before its list is read.
        idle();
        var specialities = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog lists four specialities. Clicking the one at index 1 must put its name into
        // the editor's speciality field.
        assertEquals(4, specialities.getChildCount());
        specialities.getChildAt(1).performClick();
        assertEquals("Pizza", text(edit, R.id.cadastro_esp));

        // A real 40 by 40 PNG is written so that the picker result points at decodable image data.
        File png = File.createTempFile("foto", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.cadastro_img).performClick();
        idle();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // mPhotoPath stays empty until the picked photo is processed. The harness runs io work at
        // once, so idling the looper is enough.
        waitFor(() -> !edit.mPhotoPath.isEmpty());

        // A wrong password makes the server refuse the save.
        User.password = "errada";
        MenuItem save = save(edit);
        edit.onOptionsItemSelected(save);
        // The item is disabled while the refused request is in flight, and enabled again once the
        // error alert shows.
        assertFalse(save.isEnabled());
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Erro ao editar foodtruck."));
        assertTrue(save.isEnabled());
        assertEquals("Burger da Paulista", truck().get("name").getAsString());

        // With the password restored, the same save item sends the edit again.
        User.password = AppHarness.PASSWORD;
        edit.onOptionsItemSelected(save);
        waitFor(edit::isFinishing);
        JsonObject truck = truck();
        assertEquals("Burger da Augusta", truck.get("name").getAsString());
        assertEquals("Pizza", truck.get("specialtyDescription").getAsString());
        // The uploaded photo ends up with a .jpg path even though a PNG was picked.
        assertTrue(truck.get("foodTruckIconPath").getAsString().endsWith(".jpg"));

        // Pausing and resuming the kept controller makes the profile read its fields again.
        controller.pause().resume();
        assertEquals("Burger da Augusta", text(profile, R.id.cadastro_name));
        assertEquals("Pizza", text(profile, R.id.cadastro_esp));
        assertEquals("http://www.burgerdaaugusta.com.br", tap(profile, R.id.cadastro_site));
    }

    /**
     * Reads the first truck from the server's foodtrucks collection directly, not through the app.
     */
    private JsonObject truck() {
        return app.server.get("foodtrucks").get(0).getAsJsonObject();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the toolbar's menu has been inflated before the save item is looked up.
     */
    private static MenuItem save(Activity activity) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cadastro_save);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // taps the start of a field's text; answers what the tap opened
    private static String tap(Activity activity, int id) {
        TextView field = activity.findViewById(id);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up event, 3 pixels inside the text's padding, so the tap lands on the
            // start of the text and not on its padding.
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.getTotalPaddingLeft() + 3, field.getTotalPaddingTop() + 3, 0));
        }
        // Returns the data URI of the started intent. If the tap started nothing, this throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
