/*
 * Tests the promotion screen: creating one from a product picked in the hub's dialog, how the seek
 * bar and a typed new price set the discount, how the end date is picked, and deletion. Static
 * helpers are shared with other screens' tests. They read view texts as one space-joined string,
 * rebuild the hub to read its lists, open the screen a row starts, answer date pickers and trigger
 * toolbar items. Results are checked both on screen and in the harness server's sales list.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import java.util.Calendar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static elsalor.autotrac.mobile.elsalor.AppHarness.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetailSaleActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void promotionMadeFromTheHubIsListedAndDeleted() {
        VehicleMapActivity hub = openHub();
        hub.findViewById(R.id.bt_add_promo).performClick();
        // The promotion button opens a MaterialDialog listing three products; the third,
        // Refrigerante at R$ 6,00, starts at 0,0% off with both dates set to today.
        RecyclerView products = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        waitFor(() -> products.getChildCount() == 3);
        products.getChildAt(2).performClick();
        DetailSaleActivity sale = next(hub, DetailSaleActivity.class);
        assertEquals("Refrigerante 0,0% R$ 6,00 " + today() + " " + today(),
                texts(sale, R.id.item_name, R.id.valor_desconto, R.id.valor_novo, R.id.date_from, R.id.date_to));
        ((SeekBar) sale.findViewById(R.id.seekbar)).setProgress(2000);
        // Progress 2000 reads as 20,0%, and 6,00 less 20% is 4,80.
        assertEquals("20,0% R$ 4,80", texts(sale, R.id.valor_desconto, R.id.valor_novo));
        finishWith(sale, R.id.cadastro_save);

        // The rebuilt hub shows two promotions with the new one second; the list shows "-20.0%"
        // with a dot, unlike the form.
        RecyclerView promos = hubList(R.id.promo_list, 2);
        assertEquals("Refrigerante -20.0% Válido de " + today() + " a " + today(),
                texts(promos.getChildAt(1), R.id.item_name, R.id.item_price, R.id.item_date));
        delete(tap(promos, 1, DetailSaleActivity.class)); // edit (PUT): the test below
        // Only the promotion that was already on the server remains.
        assertEquals(1, app.server.get("foodtrucks/ft1/sales").size());
    }

    @Test
    public void newPriceSetsTheDiscountUnlessNotLowerAndDatesArePicked() {
        openHub();
        DetailSaleActivity sale = tap(hubList(R.id.promo_list, 1), 0, DetailSaleActivity.class);
        // The existing promotion is 10% off R$ 25,00, hence R$ 22,50.
        assertEquals("R$ 22,50 1/1/2020 31/12/2099", texts(sale, R.id.valor_novo, R.id.date_from, R.id.date_to));

        newPrice(sale, null); // confirmed as offered, then higher and equal to R$ 25,00: no change
        newPrice(sale, "3000");
        newPrice(sale, "2500");
        // 3000 and 2500, meaning R$ 30,00 and R$ 25,00, are not below the full price, so each is
        // refused with a "Valor inválido" toast and the 10,0% stays; two toasts in all.
        assertEquals("10,0% R$ 22,50 2 Valor inválido", texts(sale, R.id.valor_desconto, R.id.valor_novo)
                + " " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
        newPrice(sale, "2000");
        // 2000 is R$ 20,00, which is 20% below R$ 25,00.
        assertEquals("20,0% R$ 20,00", texts(sale, R.id.valor_desconto, R.id.valor_novo));

        sale.findViewById(R.id.date_to).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        android.widget.DatePicker shown = picker.getDatePicker();
        // DatePicker months are zero-based, so the 31/12/2099 end date shows month 11.
        assertEquals("31 11 2099", shown.getDayOfMonth() + " " + shown.getMonth() + " " + shown.getYear());
        // Month 0 is January, which the screen shows as "5/1/2031".
        pick(picker, 2031, 0, 5);
        assertEquals("5/1/2031", texts(sale, R.id.date_to));
        finishWith(sale, R.id.cadastro_save);
        assertEquals("2031-1-5T03:00:00 20.0", sale(0, "finalDate") + " " + sale(0, "percentOff"));
    }

    private String sale(int i, String field) {
        // Reads one field of the i-th stored sale as a string.
        return app.server.get("foodtrucks/ft1/sales").get(i).getAsJsonObject().get(field).getAsString();
    }

    private static void newPrice(DetailSaleActivity sale, String typed) {
        sale.findViewById(R.id.valor_novo).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.getCustomView().findViewById(R.id.edit_product_price);
        // With no input, the dialog must open prefilled with the current new price, spaces
        // collapsed as in texts().
        if (typed == null) assertEquals("R$ 22,50", field.getText().toString().replaceAll(" +", " "));
        else field.setText(typed);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    // helpers for the three screens' tests
    static String today() {
        Calendar c = Calendar.getInstance();
        // Day/month/year without zero padding, as the screens show dates; one is added because
        // Calendar.MONTH counts from zero.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** The texts of the views, joined by spaces (money shows "R$" and two spaces here). */
    static String texts(Object parent, int... ids) {
        StringBuilder b = new StringBuilder();
        // An activity is searched from its window's decor view; any other parent must be a View.
        android.view.View root = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (android.view.View) parent;
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(LoginActivityTest.text(root, id));
        return b.toString().replaceAll(" +", " ");
    }

    /** A list of the hub rebuilt as on returning to it. */
    static RecyclerView hubList(int id, int rows) {
        // Builds a new hub activity rather than resuming an old one, then waits for exactly the
        // expected number of rows.
        RecyclerView list = Robolectric.buildActivity(VehicleMapActivity.class).setup().get().findViewById(id);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    static <T extends Activity> T tap(RecyclerView list, int row, Class<T> type) {
        list.getChildAt(row).performClick();
        // The list's context is taken as the activity whose started intent next() picks up.
        return next((Activity) list.getContext(), type);
    }

    static void pick(DatePickerDialog picker, int year, int month, int day) {
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    static void menu(Activity activity, int id) {
        waitFor(() -> true);
        // Calls onOptionsItemSelected with the toolbar's own menu item instead of simulating a
        // tap.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    static void finishWith(Activity activity, int id) {
        menu(activity, id);
        waitFor(activity::isFinishing);
    }

    /** Delete, "SIM", and the screen closes. */
    static void delete(Activity activity) {
        menu(activity, R.id.cadastro_delete);
        // Confirms the deletion prompt with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
