/*
 * Robolectric test of the photo editor reached from the truck hub. It covers the empty-form alert,
 * an unreadable picked file, and creating a described photo. It then reopens the photo read-only,
 * edits it and deletes it. Before each successful server call, a refused attempt is made with a
 * wrong password, and the menu item must be usable again afterwards.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.gson.JsonObject;

import elsalor.autotrac.mobile.elsalor.model.User;

import java.io.File;
import java.io.FileOutputStream;


import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static elsalor.autotrac.mobile.elsalor.AppHarness.*;
import static elsalor.autotrac.mobile.elsalor.DetailSaleActivityTest.*;
import static elsalor.autotrac.mobile.elsalor.LoginActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailGalleryActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void photoAddedFromTheHubIsShownDescribedAndDeleted() throws Exception {
        VehicleMapActivity hub = openHub();
        hub.findViewById(R.id.bt_add_photo).performClick();
        DetailGalleryActivity gallery = next(hub, DetailGalleryActivity.class);
        // Saving before any photo or description is chosen gives the fill-all-fields alert.
        menu(gallery, R.id.cadastro_save);
        assertEquals("Preencha todos os campos", message(ShadowAlertDialog.getLatestAlertDialog()));

        // The temp file is created only for its path. It is deleted so the first pick points at a
        // missing file, then rewritten as a real PNG.
        File png = File.createTempFile("foto", ".png");
        // a picked file that can't be read is reported
        png.delete();
        choose(gallery, png);
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Ocorreu um erro. Tente novamente."));

        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        choose(gallery, png);
        // The static image is set once the picked file has been decoded; the harness resets it to
        // null between tests.
        waitFor(() -> DetailGalleryActivity.image != null);
        ((EditText) gallery.findViewById(R.id.edit_image_descricao)).setText("Fila do almoço");
        // The refused save comes first, so the save below also proves the item was re-enabled.
        refused(gallery, R.id.cadastro_save, "Erro ao criar imagem.");
        menu(gallery, R.id.cadastro_save);
        // An effectively final copy for the lambda, because gallery is reassigned later.
        DetailGalleryActivity posting = gallery;
        // The progress text and finishing are checked in the same poll.
        waitFor(() -> texts(posting, R.id.text_progress).equals("Preparando envio...") && posting.isFinishing());
        assertEquals("Fila do almoço", photo().get("description").getAsString());

        RecyclerView photos = hubList(R.id.gallery_list, 2);
        // The new photo's thumbnail must be shown before its row is tapped.
        waitFor(() -> VehicleMapActivityTest.shown(photos.getChildAt(1), R.id.gallery_img));
        gallery = tap(photos, 1, DetailGalleryActivity.class);
        EditText description = gallery.findViewById(R.id.edit_image_descricao);
        // A reopened photo shows its description, with the field disabled until edit is chosen.
        assertEquals("Fila do almoço false", description.getText() + " " + description.isEnabled());
        menu(gallery, R.id.cadastro_edit);
        description.setText("Fila do jantar");
        refused(gallery, R.id.cadastro_save, "Erro ao editar imagem.");
        finishWith(gallery, R.id.cadastro_save);
        assertEquals("Fila do jantar", photo().get("description").getAsString());

        gallery = tap(photos, 1, DetailGalleryActivity.class);
        // Delete asks for confirmation, so refused presses the positive button before waiting for
        // the error.
        refused(gallery, R.id.cadastro_delete, "Erro ao deletar imagem.");
        delete(gallery);
        assertEquals(1, app.server.get("foodtrucks/ft1/medias").size());
    }

    private static void choose(DetailGalleryActivity gallery, File file) {
        gallery.findViewById(R.id.image).performClick();
        // The condition is already true, so this only idles the main looper once, letting the
        // picker intent start.
        waitFor(() -> true);
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        // Answers the picker as if the user chose the file, by returning its file URI.
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The server refuses the save or delete: the error shows and the item can be used again. */
    private static void refused(DetailGalleryActivity gallery, int item, String error) {
        // A wrong password makes the server refuse the call. It is restored before the item is
        // checked, so later calls succeed.
        User.password = "errada";
        menu(gallery, item);
        if (item == R.id.cadastro_delete) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(error));
        User.password = PASSWORD;
        // After the error, the item must be both visible and enabled again.
        MenuItem again = ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().findItem(item);
        assertTrue(again.isVisible() && again.isEnabled());
    }

    /**
     * The server's photo at index 1, the one this test adds.
     */
    private JsonObject photo() {
        return app.server.get("foodtrucks/ft1/medias").get(1).getAsJsonObject();
    }
}
