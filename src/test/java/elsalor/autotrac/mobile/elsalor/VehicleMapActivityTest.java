/*
 * Drives VehicleMapActivity under Robolectric through the AppHarness rule and its server. The
 * tests check the map pin and its touch handling, the four lists, the availability switch's
 * confirm-and-save round trip, and the add buttons. They also check that the lists are rebuilt on
 * resume. Screens hand data to each other through static fields (sVehicle, sProduct, sSale,
 * User.password), so the tests set these before the clicks that read them. The small helpers read
 * views by id and keep the assertions short.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleMapActivityTest {
    /**
     * Short names for the dialog buttons that toggleAndAnswer presses.
     */
    private static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void hubShowsTheTruckOnItsMapAndItsFourLists() throws Exception {
        VehicleMapActivity hub = AppHarness.openHub();
        ViewGroup map = (ViewGroup) hub.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Three menu rows mean the truck's data has arrived; every check below relies on this.
        waitFor(() -> list(hub, R.id.cardapio_list).getChildCount() == 3);
        ArrayList<View> pins = new ArrayList<>();
        // Markers are found by content description, which the map sets to the marker's title.
        map.findViewsWithText(pins, "Burger da Paulista", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View pin = pins.get(0);
        assertEquals(R.drawable.pin_orange, shadowOf(((ImageView) pin).getDrawable()).getCreatedFromResId());
        // centred on the truck
        assertEquals(map.getWidth() / 2f, pin.getTranslationX() + pin.getWidth() / 2f, 1);
        // Vertically the pin's bottom edge, not its centre, sits on the truck's point.
        assertEquals(map.getHeight() / 2f, pin.getTranslationY() + pin.getHeight(), 1);
        // a touch on the map keeps the scrolling parent from taking the gesture
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // ViewGroup has no public getter for its disallow-intercept state, so the private flags
        // field is read by reflection.
        Field flags = ViewGroup.class.getDeclaredField("mGroupFlags");
        flags.setAccessible(true);
        assertTrue((flags.getInt(hub.findViewById(R.id.scroll)) & 0x80000) != 0); // FLAG_DISALLOW_INTERCEPT

        assertEquals("Disponível", status(hub));
        assertMenu(hub, "X-Burger", "LANCHES", "X-Salada", null, "Refrigerante", "BEBIDAS");
        // A promotion shows its discount percentage in the price field.
        assertEquals("-10.0%", text(list(hub, R.id.promo_list).getChildAt(0), R.id.item_price));
        assertEquals(1, list(hub, R.id.gallery_list).getChildCount());
        assertEquals("Feira da Paulista", text(list(hub, R.id.agenda_list).getChildAt(0), R.id.item_name));
        // the seed picture, served by the API's file host, replaces the placeholders
        waitFor(() -> shown(list(hub, R.id.cardapio_list).getChildAt(0), R.id.image)
                && shown(list(hub, R.id.promo_list).getChildAt(0), R.id.image)
                && shown(list(hub, R.id.gallery_list).getChildAt(0), R.id.gallery_img));
    }

    @Test
    public void availabilityChangesOnlyWhenConfirmedAndAccepted() {
        VehicleMapActivity hub = AppHarness.openHub();
        Checkable available = hub.findViewById(R.id.switch_visible);
        // A click on a Checkable toggles it, so staying checked shows the refusal left the switch
        // on.
        toggleAndAnswer(hub, NO);
        assertTrue(available.isChecked());

        toggleAndAnswer(hub, YES);
        waitFor(() -> status(hub).equals("Indisponível"));
        // The server's stored truck must agree with the screen, not only the switch.
        assertFalse(app.server.get("foodtrucks").get(0).getAsJsonObject().get("isVisible").getAsBoolean());
        assertFalse(available.isChecked());

        // Later requests use this wrong password, so the server refuses the edit: the error dialog
        // appears and the switch stays off.
        User.password = "errada";
        toggleAndAnswer(hub, YES);
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Erro ao editar."));
        assertFalse(available.isChecked());
    }

    @Test
    public void addActionsAndListsRebuiltOnResume() {
        // Without a login and a chosen vehicle, the activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(VehicleMapActivity.class).setup().get().isFinishing());
        AppHarness.login();
        var truck = VehicleMapActivity.sVehicle = RetrofitManager.vehicleList.get(0);
        var controller = Robolectric.buildActivity(VehicleMapActivity.class).setup();
        VehicleMapActivity hub = controller.get();

        // Preset so the click must clear it: the product screen then opens for a new product.
        DetailProductActivity.sProduct = truck.getProducts().get(0);
        hub.findViewById(R.id.bt_add_product).performClick();
        assertNull(DetailProductActivity.sProduct);
        assertEquals(DetailProductActivity.class.getName(), started(hub));
        hub.findViewById(R.id.bt_add_promo).performClick();
        // Idling runs the posted work so the dialog and its list are laid out before a row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(2).performClick();
        // The third row of the picker is Refrigerante; no sale is preset, so a new one is made.
        assertEquals("Refrigerante", DetailSaleActivity.sProduct.getName());
        assertNull(DetailSaleActivity.sSale);
        assertEquals(DetailSaleActivity.class.getName(), started(hub));

        // back with X-Burger moved to Bebidas (by the product screen) and a stale availability
        truck.getProducts().get(0).setCategoryCode(2);
        // Only the local copy says unavailable; the status returns to Disponível after resume, so
        // it is not taken from this value.
        truck.isVisible = false;
        // Pausing and resuming runs the activity's resume path, which must rebuild the lists.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Category 2 is BEBIDAS, so X-Burger now follows X-Salada. Refrigerante shares its
        // category, so it gets no header.
        assertMenu(hub, "X-Salada", "LANCHES", "X-Burger", "BEBIDAS", "Refrigerante", null);
        waitFor(() -> status(hub).equals("Disponível"));
    }

    // the menu's rows as name, category header shown (null: none), ...
    private static void assertMenu(VehicleMapActivity hub, String... rows) {
        // Entries come in pairs, so the row count is half the arguments; an odd count runs past
        // the array's end.
        assertEquals(rows.length / 2, list(hub, R.id.cardapio_list).getChildCount());
        for (int i = 0; i < rows.length; i += 2) {
            View row = list(hub, R.id.cardapio_list).getChildAt(i / 2);
            assertEquals(rows[i], text(row, R.id.item_name));
            // Gone and invisible headers both count as no header (null).
            boolean shown = row.findViewById(R.id.category_title).getVisibility() == View.VISIBLE;
            assertEquals(rows[i + 1], shown ? text(row, R.id.category_title) : null);
        }
    }

    /** Whether the row's image view shows a picture that Glide loaded (at the end of a cross-fade), not a placeholder. */
    static boolean shown(View row, int id) {
        Drawable image = ((ImageView) row.findViewById(id)).getDrawable();
        // Layer 1 of a cross-fade is the loaded picture; layer 0 is the placeholder it fades from.
        if (image instanceof TransitionDrawable) image = ((TransitionDrawable) image).getDrawable(1);
        return image instanceof GlideDrawable;
    }

    private static RecyclerView list(VehicleMapActivity hub, int id) {
        return hub.findViewById(id);
    }

    private static String started(VehicleMapActivity hub) {
        // getNextStartedActivity takes the intent off the queue, so consecutive calls see
        // successive starts. With none queued it is null, and this throws.
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    private static String status(VehicleMapActivity hub) {
        // Searches the whole window, so the status is found wherever it is laid out.
        return text(hub.getWindow().getDecorView(), R.id.text_status);
    }

    private static void toggleAndAnswer(VehicleMapActivity hub, int button) {
        hub.findViewById(R.id.switch_visible).performClick();
        // The switch click opens a confirmation alert; the latest one is answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling delivers the answer's posted work and any request callbacks queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
