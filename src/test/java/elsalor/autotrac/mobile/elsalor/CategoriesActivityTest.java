/*
 * Robolectric tests of the category list reached from the product editor. Categories are added
 * through a text dialog, deleted with each row's delete button, and a picked row fills the
 * product's category. Row names are joined with spaces so the whole list is compared in one
 * assertion. After a refused delete, the server's category collection is checked directly.
 */
package elsalor.autotrac.mobile.elsalor;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import java.util.StringJoiner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.DetailProductActivityTest.open;
import static elsalor.autotrac.mobile.elsalor.DetailProductActivityTest.openHub;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void categoriesAreAddedDeletedAndPickedForAProduct() {
        ActivityController<VehicleMapActivity> hub = openHub();
        hub.get().findViewById(R.id.bt_add_product).performClick();
        ActivityController<DetailProductActivity> detail = open(hub.get(), DetailProductActivity.class);
        detail.get().findViewById(R.id.button_category).performClick();
        CategoriesActivity categories = open(detail.get(), CategoriesActivity.class).get();
        RecyclerView rows = categories.findViewById(R.id.cardapio_list);
        assertEquals("Lanches Bebidas Sobremesas", names(rows));

        add(categories, "");
        add(categories, "Porções");
        // Both adds are sent before waiting. Rows are filled from server answers delivered on the
        // main looper, so the wait ends when the fourth row appears.
        waitFor(() -> names(rows).equals("Lanches Bebidas Sobremesas Porções"));
        // the empty name posted nothing: the server would have refused it with an alert
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Deleting the row at index 2 removes the third seed category, which leaves three rows.
        rows.getChildAt(2).findViewById(R.id.bt_delete).performClick();
        waitFor(() -> names(rows).equals("Lanches Bebidas Porções"));
        // Deleting the first row fails: an alert shows, and both the list and the server keep
        // three categories.
        rows.getChildAt(0).findViewById(R.id.bt_delete).performClick();
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Não foi possível deletar"));
        assertEquals("Lanches Bebidas Porções", names(rows));
        assertEquals(3, app.server.get("foodtrucks/ft1/categories").size());

        // Clicking a row picks it and closes the list. The product editor shows the choice only
        // after a pause and resume reloads it.
        rows.getChildAt(2).performClick();
        assertTrue(categories.isFinishing());
        detail.pause().resume();
        assertEquals("Porções", text(detail.get().getWindow().getDecorView(), R.id.edit_product_category));
    }

    @Test
    public void closesWhenNoTruckIsChosen() {
        // With the statics the harness reset, no truck is chosen, and the list is expected to
        // finish at once.
        assertTrue(Robolectric.buildActivity(CategoriesActivity.class).setup().get().isFinishing());
    }

    private static void add(CategoriesActivity categories, String name) {
        shadowOf(categories).clickMenuItem(R.id.add);
        // The add menu item opens a MaterialDialog with an input field, taken here as the newest
        // dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String names(RecyclerView rows) {
        StringJoiner names = new StringJoiner(" ");
        // Only the children the RecyclerView currently has attached are read.
        for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i), R.id.item_name));
        return names.toString();
    }
}
