/*
 * Shows, creates, edits and deletes one photo of the vehicle in VehicleMapActivity.sVehicle, with
 * the photo held in the static image field. If image is null when the screen opens, it is in
 * create mode: tapping the picture opens the gallery picker, the chosen file's path goes into
 * image and is displayed, and Save posts it to the server as a Base64 JPEG. For an existing image,
 * the menu moves between view, edit and delete; edit sends only the new description, and delete
 * asks for confirmation first. Each request hides or disables menu items first, and onError
 * restores them when the call fails or returns a 4xx/5xx status. The client flavor gets a
 * read-only description and no menu.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo;
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.size.ScreenSize;

import elsalor.autotrac.mobile.elsalor.model.Image;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.ImagePost;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.ProgressRequestBody;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailGalleryActivity extends AppCompatActivity {

    /**
     * onCreate reads this to pick the mode, so a caller sets it before starting the activity to
     * open an existing photo; null selects create mode. Being static, it outlives the activity.
     */
    public static Image image = null;
    public String localPhotoPath = "";
    /**
     * Shown while Glide loads a remote image; onCreate replaces it in the client flavor.
     */
    public int placeHolder = R.drawable.add_photo;
    private MenuItem mEdit;
    private MenuItem mDelete;
    private MenuItem mSave;
    /**
     * Set when the screen opened without an image. It allows gallery picking, makes Save post
     * instead of put, and changes what onError and onBackPressed do.
     */
    private boolean isCreating = false;
    /**
     * Reset by each callPostImage and set once a progress callback reports at least 99; until then
     * the progress text shows the preparing message instead of a percentage.
     */
    private boolean completeFirstUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_gallery);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Every request uses this vehicle's code, so without it the screen closes before binding
        // any views.
        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }
        // Only the client flavor shows the gallery placeholder.
        if (BuildConfig.FLAVOR.equals("client")) {
            this.placeHolder = R.drawable.gallery_placeholder;
        }

        // An existing photo is shown with its description locked. Otherwise the image view stays
        // empty until one is picked.
        if (DetailGalleryActivity.image != null) {
            setImage();
            enableTextFields(false);
            initFields();
        } else {
            this.isCreating = true;
        }
    }

    /**
     * Only the description is toggled; the picture itself can change only through onClick in
     * create mode.
     */
    private void enableTextFields(boolean enable) {
        findViewById(R.id.edit_image_descricao).setEnabled(enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume because the static vehicle can be null when the user
        // returns to this screen.
        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }
        // Hide the keyboard if a view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initFields() {
        if (DetailGalleryActivity.image != null) {
            ((EditText) findViewById(R.id.edit_image_descricao)).setText(DetailGalleryActivity.image.getDescription());
            // The read-only client layout is shown in the client flavor only.
            if (BuildConfig.FLAVOR.equals("client")) {
                ((TextView) findViewById(R.id.img_desc)).setText(DetailGalleryActivity.image.getDescription());
                findViewById(R.id.image_client_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_image_descricao_layout).setVisibility(View.GONE);
            }
        }
    }

    public void setImage() {
        ImageView img = findViewById(R.id.image);
        img.setVisibility(View.VISIBLE);
        // Clearing first keeps a previous picture from showing while Glide loads the new one.
        img.setImageDrawable(null);
        if (localPhotoPath.isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(image.getLocation())
                    .placeholder(placeHolder)
                    .into(img);
        } else {
            Glide.with(getApplicationContext())
                    .load("file://" + image.getLocation())
                    .into(img);
        }
    }

    /**
     * Image click to choose an image from the gallery.
     *
     * @param v the clicked view
     */
    public void onClick(View v) {
        // Tapping an existing photo does nothing; a picture can be chosen only while creating.
        if (!isCreating)
            return;

        // ScreenSize asks the picker for the selected image scaled to the screen's dimensions.
        RxPaparazzo.SingleSelectionBuilder<DetailGalleryActivity> s = RxPaparazzo.single(this)
                .size(new ScreenSize());

        // The picker runs on the io scheduler and results arrive on the main thread, where views
        // can be touched. Any error shows a generic alert.
        s.usingGallery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailGalleryResponseConsumer(), error -> Utils.showAlert("Erro", getString(R.string.error_generic), this));
    }

    /**
     * targetUI is the activity instance that started the picker. Any result other than RESULT_OK
     * is reported as a cancellation.
     */
    static void onPhotoResult(com.miguelbcr.ui.rx_paparazzo2.entities.Response<DetailGalleryActivity, FileData> response) {
        if (response.resultCode() == RESULT_OK) {
            response.targetUI().loadImage(response.data().getFile().getPath());
        } else {
            response.targetUI().showUserCanceled();
        }
    }

    private void loadImage(String path) {
        // In create mode image is still null, so the first picked photo creates it; a later pick
        // only replaces the location.
        if (DetailGalleryActivity.image == null)
            DetailGalleryActivity.image = new Image();
        DetailGalleryActivity.image.setLocation(path);
        setImage();
    }

    private void showUserCanceled() {
        Toast.makeText(this, "Você cancelou a captura da foto.", Toast.LENGTH_SHORT).show();
    }

    private void showUserDidNotGrantPermissions() {
        Toast.makeText(this, "Você não permitiu o acesso a suas fotos.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The client flavor gets no menu; the admin flavor inflates it below.
        if (BuildConfig.FLAVOR.equals("client")) {
            return true;
        }
        getMenuInflater().inflate(R.menu.cadastro, menu);
        mEdit = menu.findItem(R.id.cadastro_edit);
        mSave = menu.findItem(R.id.cadastro_save);
        mDelete = menu.findItem(R.id.cadastro_delete);
        // With no image there is nothing to edit or delete, so only Save is shown.
        if (DetailGalleryActivity.image == null) {
            mSave.setVisible(true);
            mEdit.setVisible(false);
            mDelete.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.cadastro_save) {
            String description = ((EditText) findViewById(R.id.edit_image_descricao)).getText().toString();
            // Save needs a picked or loaded location; the description may be empty.
            if (DetailGalleryActivity.image != null && !DetailGalleryActivity.image.getLocation().isEmpty()) {
                if (isCreating) {
                    int qualityImg = 80;
                    String imgBase64 = "";
                    // Compresses at JPEG quality 80 and, while the Base64 text is over 4,000,000
                    // bytes, tries again one quality step lower, decoding the file anew on each
                    // pass. Example: if quality 80 gives 4.2 MB of Base64, passes at 79, 78 and so
                    // on run until the result fits. The isEmpty check forces at least one pass.
                    while (imgBase64.isEmpty() || imgBase64.getBytes().length > 4000000) {
                        Bitmap bm = BitmapFactory.decodeFile(DetailGalleryActivity.image.getLocation());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, qualityImg, baos); //bm is the bitmap object
                        byte[] byteArrayImage = baos.toByteArray();
                        imgBase64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        qualityImg--;
                    }
                    ImagePost toApp = new ImagePost();
                    toApp.setImage(imgBase64);
                    toApp.setDescription(description);
                    // The request is asynchronous, so the controls are locked right after it
                    // starts. Save is disabled rather than hidden so onError can enable it again.
                    callPostImage(VehicleMapActivity.sVehicle, toApp);
                    enableTextFields(false);
                    mEdit.setVisible(false);
                    mDelete.setVisible(false);
                    mSave.setEnabled(false);
                } else {
                    enableTextFields(false);
                    mEdit.setVisible(false);
                    mDelete.setVisible(false);
                    mSave.setEnabled(false);
                    // The edit body carries only the description, so the stored picture is kept.
                    ImagePost toApp = new ImagePost();
                    toApp.setDescription(description);
                    callEditImage(VehicleMapActivity.sVehicle, toApp);
                }
            } else {
                Utils.showAlert("Erro", "Preencha todos os campos", this);
            }
            // Returning false after either branch skips the superclass handling.
            return false;
        } else if (id == R.id.cadastro_edit) {
            // Enters edit mode: the description unlocks and only Save stays visible. onBackPressed
            // reverses this.
            enableTextFields(true);
            mEdit.setVisible(false);
            mDelete.setVisible(false);
            mSave.setVisible(true);
        } else if (id == R.id.cadastro_delete) {
            onDeleteClicked();
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The delete request starts only on the positive button; the negative one only closes the
     * dialog.
     */
    private void onDeleteClicked() {
        new AlertDialog.Builder(this)
                .setMessage("Tem certeza que deseja excluir essa foto?")
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callDeleteImage(VehicleMapActivity.sVehicle);
                        enableTextFields(false);
                        // Edit and Delete stay hidden while the request runs; onError shows Delete
                        // again on failure.
                        mEdit.setVisible(false);
                        mDelete.setVisible(false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Writes data to test.txt under the public Documents/TEST directory, creating the directory if
     * needed. FileOutputStream opens without append, so earlier contents are replaced. An
     * IOException is only logged.
     */
    public void writeToFile(String data) {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS + "/TEST/");

        if (!path.exists()) {
            // make it, if it doesn't exists
            path.mkdirs();
        }

        File file = new File(path, "test.txt");

        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public void callPostImage(Vehicle vehicle, final ImagePost toApp) {
        // The shared service is created on first use and reused by later calls.
        if (RetrofitManager.service == null) {
            RetrofitManager.service = RetrofitManager.getService();
        }

        Gson gson = new Gson();
        String json = gson.toJson(toApp);


        // Each text_progress update comes from the upload callbacks below.
        findViewById(R.id.text_progress).setVisibility(View.VISIBLE);
        completeFirstUpload = false;
        ProgressRequestBody progressRequestBody
                = new ProgressRequestBody(json, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                // Until a callback reports at least 99, the text stays on the preparing message.
                // After that, it shows percentage + 1, so a reported 0 shows as 1 and 99 as 100.
                if (!completeFirstUpload) {
                    ((TextView) findViewById(R.id.text_progress)).setText(getString(R.string.preparando_upload));
                    if (percentage >= 99)
                        completeFirstUpload = true;
                } else {
                    ((TextView) findViewById(R.id.text_progress)).setText((percentage + 1) + getString(R.string.progess_percentage));
                }
            }
        });
        // The credential argument is built from User's static email and password; vehicle.code
        // picks the vehicle.
        Call<Void> call = RetrofitManager.service.postImage("Basic " + User.email + ":" + User.password, vehicle.code, progressRequestBody);
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only statuses 400 to 598 count as failure; anything else, 3xx included, is
                // success. On success the vehicle's images are fetched again, and this screen
                // stays open.
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", "Erro ao criar imagem.", DetailGalleryActivity.this);
                    onError();
                } else {
                    RetrofitManager.getVehicleImages(vehicle, DetailGalleryActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_create), DetailGalleryActivity.this);
                onError();
            }
        });
    }

    /**
     * Like callPostImage, but it puts the description to the existing image's code. Its progress
     * shows a percentage right away, with no preparing phase.
     */
    public void callEditImage(final Vehicle vehicle, final ImagePost toApp) {
        if (RetrofitManager.service == null) {
            RetrofitManager.service = RetrofitManager.getService();
        }

        Gson gson = new Gson();
        String json = gson.toJson(toApp);
        ProgressRequestBody progressRequestBody
                = new ProgressRequestBody(json, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                ((TextView) findViewById(R.id.text_progress)).setText((percentage + 1) + getString(R.string.progess_percentage));
                Log.d("EDLOG", "onProgressUpdate percentage2: " + percentage);
            }
        });
        Call<Void> call = RetrofitManager.service.putImage("Basic " + User.email + ":" + User.password, vehicle.code, image.getCode(), progressRequestBody);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", "Erro ao editar imagem.", DetailGalleryActivity.this);
                    onError();
                } else {
                    // The local image changes only after the server accepts the edit. Because it
                    // is static, the screen that regains focus after finish sees the new
                    // description.
                    DetailGalleryActivity.image.setDescription(toApp.getDescription());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_edit), DetailGalleryActivity.this);
                onError();
            }
        });
    }

    public void callDeleteImage(final Vehicle vehicle) {
        if (RetrofitManager.service == null) {
            RetrofitManager.service = RetrofitManager.getService();
        }
        // Needs image to be non-null for its code, which holds in the non-creating mode where
        // Delete is offered.
        Call<Void> call = RetrofitManager.service.deleteImage("Basic " + User.email + ":" + User.password, vehicle.code, image.getCode());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", "Erro ao deletar imagem.", DetailGalleryActivity.this);
                    onError();
                } else {
                    // remove matches by equals, so the static image has to be the object, or one
                    // equal to it, held in the vehicle's list.
                    vehicle.getImages().remove(DetailGalleryActivity.image);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_delete), DetailGalleryActivity.this);
                onError();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clients always leave. Others leave while creating or in view mode (Edit visible). In
        // edit mode, Back cancels editing and keeps the screen; the typed text stays in the field
        // but is not sent.
        if (User.isClient) {
            super.onBackPressed();
        } else if (isCreating || mEdit.isVisible()) {
            super.onBackPressed();
        } else {
            mEdit.setVisible(true);
            mDelete.setVisible(true);
            mSave.setVisible(false);
            enableTextFields(false);
        }
    }

    /**
     * Restores the controls hidden when a request started. Delete comes back only for an existing
     * image, since a new one has nothing on the server to delete: its description opens again.
     */
    public void onError() {
        // Save was disabled, not hidden, so enabling it is enough to allow another try.
        mSave.setEnabled(true);
        if (!isCreating) {
            mDelete.setVisible(true);
            mDelete.setEnabled(true);
        } else {
            enableTextFields(true);
        }
    }
}
