package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;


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
        menu(gallery, R.id.cadastro_save);
        assertEquals("Preencha todos os campos", message(ShadowAlertDialog.getLatestAlertDialog()));

        File png = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gallery.findViewById(R.id.image).performClick();
        waitFor(() -> true);
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> DetailGalleryActivity.image != null);
        ((EditText) gallery.findViewById(R.id.edit_image_descricao)).setText("Fila do almoço");
        menu(gallery, R.id.cadastro_save);
        DetailGalleryActivity posting = gallery;
        waitFor(() -> texts(posting, R.id.text_progress).equals("Preparando envio...") && posting.isFinishing());
        assertEquals("Fila do almoço", photo().get("description").getAsString());

        RecyclerView photos = hubList(R.id.gallery_list, 2);
        waitFor(() -> VehicleMapActivityTest.shown(photos.getChildAt(1), R.id.gallery_img));
        gallery = tap(photos, 1, DetailGalleryActivity.class);
        EditText description = gallery.findViewById(R.id.edit_image_descricao);
        assertEquals("Fila do almoço false", description.getText() + " " + description.isEnabled());
        menu(gallery, R.id.cadastro_edit);
        description.setText("Fila do jantar");
        finishWith(gallery, R.id.cadastro_save);
        assertEquals("Fila do jantar", photo().get("description").getAsString());

        delete(tap(photos, 1, DetailGalleryActivity.class));
        assertEquals(1, app.server.get("foodtrucks/ft1/medias").size());
    }

    private JsonObject photo() {
        return app.server.get("foodtrucks/ft1/medias").get(1).getAsJsonObject();
    }
}
