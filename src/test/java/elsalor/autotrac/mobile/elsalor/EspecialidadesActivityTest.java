/*
 * Checks the specialty chooser. It must refuse to close with nothing selected, drop toggles made
 * before leaving and coming back, and, on a valid exit, store the checked rows through User. The
 * specialty list is fetched from the harness server before each test so the screen has four rows.
 */
package elsalor.autotrac.mobile.elsalor;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static elsalor.autotrac.mobile.elsalor.AppHarness.waitFor;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EspecialidadesActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void setUp() throws Exception {
        // Fills the shared list with a blocking call so the activity finds it already loaded.
        RetrofitManager.specialityList = RetrofitManager.getService().getSpecialties().execute().body();
    }

    @Test
    public void refusesToLeaveWithNoneSelected() {
        ActivityController<EspecialidadesActivity> controller = Robolectric.buildActivity(EspecialidadesActivity.class).setup();
        EspecialidadesActivity chooser = controller.get();
        RecyclerView rows = chooser.findViewById(R.id.list);
        waitFor(() -> rows.getChildCount() == 4);
        // leaving the app for a while keeps the toggles not saved yet
        rows.getChildAt(2).performClick();
        // A full stop and restart, after which row 2 is back to unchecked.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> rows.getChildCount() == 4);
        assertFalse(checked(rows, 2));

        shadowOf(chooser).clickMenuItem(R.id.none);
        // The "none" item unchecks every row; row 0 is polled as the sign it has applied.
        waitFor(() -> !checked(rows, 0));
        chooser.onBackPressed();
        assertEquals("Escolha pelo menos uma especialidade.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The back press is refused with the alert above, so the screen stays open.
        assertFalse(chooser.isFinishing());

        shadowOf(chooser).clickMenuItem(R.id.all);
        waitFor(() -> checked(rows, 0) && checked(rows, 3));
        rows.getChildAt(1).performClick();
        // After "all", tapping row 1 unchecks just that row.
        assertFalse(checked(rows, 1));
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        // The stored selection holds the indexes of the rows still checked: 0, 2 and 3.
        assertArrayEquals(new Integer[]{0, 2, 3}, User.getSpecialitiesSelected());
    }

    private static boolean checked(RecyclerView rows, int row) {
        return ((CheckBox) rows.getChildAt(row).findViewById(R.id.item_check)).isChecked();
    }
}
