/*
 * Drives one product through creation, editing and deletion, checking both the harness server's
 * stored JSON and the hub's menu rows. Each new screen is reached by catching the intent the
 * previous screen started and building that activity from it, so every step follows the app's own
 * navigation. Server refusals are produced by setting User.password to a wrong value, then
 * restoring AppHarness.PASSWORD before the next step. Stored products are read back through the
 * rule's server field.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import elsalor.autotrac.mobile.elsalor.model.User;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailProductActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void productIsCreatedEditedAndDeletedFromTheHub() throws Exception {
        // The controller is kept, not just the activity, so row() can pause and resume the hub to
        // make it rebuild its lists after each change.
        ActivityController<VehicleMapActivity> hub = openHub();
        hub.get().findViewById(R.id.bt_add_product).performClick();
        ActivityController<DetailProductActivity> created = open(hub.get(), DetailProductActivity.class);
        DetailProductActivity detail = created.get();
        // A name and a price without a category must be turned down on the device with the alert
        // checked below.
        type(detail, "Pudim", "1250");
        shadowOf(detail).clickMenuItem(R.id.cadastro_save);
        assertEquals("Preencha os campos nome e categoria", message(ShadowAlertDialog.getLatestAlertDialog()));

        // Row 2 of the category list is the one later stored as categoryCode 3 and shown under
        // "SOBREMESAS"; choosing it must close the chooser.
        detail.findViewById(R.id.button_category).performClick();
        CategoriesActivity categories = open(detail, CategoriesActivity.class).get();
        ((RecyclerView) categories.findViewById(R.id.cardapio_list)).getChildAt(2).performClick();
        assertTrue(categories.isFinishing());
        // Cycles the detail screen through pause and resume, as happens when the chooser closes
        // over it.
        created.pause().resume();
        pickPhoto(detail);
        // A refused create comes first, so the save that follows also proves a failed attempt
        // leaves the form usable.
        refusedSave(detail, "Erro ao criar produto.");
        shadowOf(detail).clickMenuItem(R.id.cadastro_save);
        // The progress text is visible as soon as Save is tapped, before the server answers.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.text_progress).getVisibility());
        waitFor(detail::isFinishing);
        JsonObject saved = product("Pudim");
        // The digits "1250" are read as cents: 1250 becomes 12.50, stored as 12.5 and shown as "R$
        // 12,50".
        assertEquals(12.5, saved.get("price").getAsDouble(), 0);
        assertEquals(3, saved.get("categoryCode").getAsInt());
        assertTrue(saved.has("imageUri"));
        View row = row(hub, "Pudim");
        assertEquals("SOBREMESAS", text(row, R.id.category_title));
        assertEquals("R$ 12,50", text(row, R.id.item_price));

        row.performClick();
        detail = open(hub.get(), DetailProductActivity.class).get();
        shadowOf(detail).clickMenuItem(R.id.cadastro_edit);
        // type() replaces the name but appends to the price, so "0" after the loaded 12,50 gives
        // the digits 12500, that is 125.0 and "R$ 125,00".
        type(detail, "Pudim de leite", "0");
        refusedSave(detail, "Erro ao editar produto.");
        shadowOf(detail).clickMenuItem(R.id.cadastro_save);
        waitFor(detail::isFinishing);
        assertEquals(125.0, product("Pudim de leite").get("price").getAsDouble(), 0);
        assertEquals("R$ 125,00", text(row(hub, "Pudim de leite"), R.id.item_price));

        row(hub, "Pudim de leite").performClick();
        detail = open(hub.get(), DetailProductActivity.class).get();
        // A refused delete shows its own error and must leave the delete item visible for another
        // try.
        User.password = "errada";
        shadowOf(detail).clickMenuItem(R.id.cadastro_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Erro ao deletar produto."));
        User.password = AppHarness.PASSWORD;
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cadastro_delete).isVisible());
        shadowOf(detail).clickMenuItem(R.id.cadastro_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertNull(product("Pudim de leite"));
        assertNull(row(hub, "Pudim de leite"));
    }

    /** The hub of the first truck, with its controller to resume it when a screen closes. */
    static ActivityController<VehicleMapActivity> openHub() {
        // Logs in, waits for both trucks and opens the first one's hub.
        VehicleListActivity list = AppHarness.login();
        RecyclerView trucks = list.findViewById(R.id.list);
        waitFor(() -> trucks.getChildCount() == 2);
        trucks.getChildAt(0).performClick();
        return open(list, VehicleMapActivity.class);
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity stays null until the source screen starts something, so it is
        // polled; the one-slot array lets the lambda hand the intent out.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails the test if a different screen was launched.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup() runs the create, start and resume steps, and idling the main looper runs any
        // work posted during them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Sets the name and types the price's digits one by one, as through the keyboard. */
    private static void type(DetailProductActivity detail, String name, String digits) {
        ((EditText) detail.findViewById(R.id.edit_product_name)).setText(name);
        EditText price = detail.findViewById(R.id.edit_product_price);
        // Appending one character at a time makes the price field see each keystroke, as the doc
        // comment says, rather than a single replacement.
        for (char digit : digits.toCharArray()) price.append(String.valueOf(digit));
    }

    /** A save the server refuses shows the error and leaves Save enabled for another try. */
    private static void refusedSave(DetailProductActivity detail, String error) {
        User.password = "errada";
        // The wrong password makes the server turn the save down, so the given error alert must
        // appear.
        shadowOf(detail).clickMenuItem(R.id.cadastro_save);
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(error));
        User.password = AppHarness.PASSWORD;
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cadastro_save).isEnabled());
    }

    private static void pickPhoto(DetailProductActivity detail) throws Exception {
        // A real 8x8 PNG is written to a temp file so the picked photo points at an image that can
        // be decoded.
        File png = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detail.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the image starts an activity for a result; the test answers it with RESULT_OK
        // and the file's URI, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Idling lets the activity handle the result before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject product(String name) {
        // Searches the server's product list for an exact name match; it returns null when the
        // name is absent, which the delete check relies on.
        for (JsonElement product : app.server.get("foodtrucks/ft1/products")) {
            if (product.getAsJsonObject().get("name").getAsString().equals(name)) return product.getAsJsonObject();
        }
        return null;
    }

    /** Resumes the hub, which rebuilds its lists, and finds the menu row of the product. */
    private static View row(ActivityController<VehicleMapActivity> hub, String name) {
        hub.pause().resume();
        RecyclerView list = hub.get().findViewById(R.id.cardapio_list);
        // Waits until the list has rows, then matches item_name exactly; it returns null if no row
        // matches.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.item_name).equals(name)) return list.getChildAt(i);
        }
        return null;
    }
}
