/*
 * Edits the vehicle in VehicleMapActivity.sVehicle and sends the changes to the server. onCreate
 * copies the current values into the form and into a VehiclePost request object; a gallery pick
 * and a specialty dialog change the photo and specialty code, and the save menu item copies the
 * text fields into that object and starts an asynchronous PUT. Only when the server accepts it are
 * the values copied back into sVehicle and the screen closed, which lets CadastroActivity show
 * them on resume.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo;
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;
import com.miguelbcr.ui.rx_paparazzo2.entities.size.SmallSize;

import elsalor.autotrac.mobile.elsalor.model.Speciality;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.requests.VehiclePost;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;

public class CadastroEditActivity extends AppCompatActivity {

    /**
     * Local file of a newly picked photo; empty means the photo was not changed and no icon is
     * sent.
     */
    public String mPhotoPath = "";
    /**
     * Request body; it starts as a copy of sVehicle so fields the form does not touch keep their
     * current values.
     */
    public VehiclePost mNewVehicle;
    /**
     * Save item, disabled while a request is in flight and re-enabled on failure.
     */
    private MenuItem mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the display layout, but enableViews is never called here, so the fields stay
        // editable.
        setContentView(R.layout.activity_cadastro);
        setSupportActionBar(((Toolbar) findViewById(R.id.toolbar)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNewVehicle = new VehiclePost();
        if(VehicleMapActivity.sVehicle == null){
            finish();
            return;
        }
        initFields();
    }

    public void initFields() {
        ((EditText)findViewById(R.id.cadastro_name)).setText(VehicleMapActivity.sVehicle.getName());
        ((EditText)findViewById(R.id.cadastro_email)).setText(VehicleMapActivity.sVehicle.getEmail());
        ((EditText)findViewById(R.id.cadastro_site)).setText(VehicleMapActivity.sVehicle.getSite());
        ((EditText)findViewById(R.id.cadastro_telefone)).setText(VehicleMapActivity.sVehicle.getPhone());
        ((EditText)findViewById(R.id.cadastro_esp)).setText(VehicleMapActivity.sVehicle.getSpecialtyDescription());
        ((EditText)findViewById(R.id.cadastro_obs)).setText(VehicleMapActivity.sVehicle.getAbout());
        setImage();

        // specialtyCode is set here and then only by onSpecialitySelected; save never reads the
        // specialty text field.
        mNewVehicle.name = VehicleMapActivity.sVehicle.name;
        mNewVehicle.email = VehicleMapActivity.sVehicle.email;
        mNewVehicle.webSite = VehicleMapActivity.sVehicle.webSite;
        mNewVehicle.phone = VehicleMapActivity.sVehicle.phone;
        mNewVehicle.about = VehicleMapActivity.sVehicle.about;
        mNewVehicle.specialtyCode = VehicleMapActivity.sVehicle.specialtyCode;
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cadastro_img:
                // Picks one gallery image at the small size; the work runs on the io scheduler and
                // the result arrives on the main thread, and any error shows a generic alert.
                RxPaparazzo.single(this)
                        .size(new SmallSize())
                        .usingGallery()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CadastroEditResponseConsumer(), error -> Utils.showAlert("Erro", getString(R.string.error_generic), this));
                break;

            case R.id.button_speciality:
                // The descriptions are built in list order, so the index the dialog reports maps
                // straight back to RetrofitManager.specialityList.
                String[] descriptions = new String[RetrofitManager.specialityList.size()];
                int i = 0;
                for(Speciality s : RetrofitManager.specialityList){
                    descriptions[i++] = s.getDescription();
                }
                // The dialog opens with the user's saved specialties preselected.
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.especialidades))
                        .items(descriptions)
                        .itemsCallback(new CadastroEditListCallback(this))
                        .show()
                        .setSelectedIndices(User.getSpecialitiesSelected());
                break;
        }
    }

    /**
     * Any result other than RESULT_OK shows the cancel toast and leaves the current photo
     * unchanged.
     */
    static void onPhotoResult(Response<CadastroEditActivity, FileData> response) {
        // Any result other than RESULT_OK means no photo was picked
        if (response.resultCode() != Activity.RESULT_OK) {
            response.targetUI().showUserCanceled();
            return;
        }

        // Stores the picked file's path and redraws the image.
        response.targetUI().loadImage(response.data().getFile().getPath());
    }

    void onSpecialitySelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        // which is a position in the descriptions array, which has the same order as
        // specialityList.
        mNewVehicle.specialtyCode =  RetrofitManager.specialityList.get(which).getCode();
        ((EditText) findViewById(R.id.cadastro_esp)).setText(text);
    }

    private void loadImage(String path) {
        mPhotoPath = path;
        setImage();
    }

    public void setImage() {
        ImageView imageView = (ImageView) findViewById(R.id.cadastro_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(null);
        // Until a new photo is picked, the vehicle's current icon is shown, with the add-photo
        // drawable while it loads.
        if(mPhotoPath.isEmpty()){
            Glide.with(getApplicationContext()).load(VehicleMapActivity.sVehicle.foodTruckIconPath).placeholder(R.drawable.add_photo).into(imageView);
        } else {
            Glide.with(getApplicationContext()).load("file://" + mPhotoPath).into(imageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cadastro_edit, menu);
        mSave = menu.findItem(R.id.cadastro_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.cadastro_save){
            // The picked file is decoded and recompressed as JPEG at quality 100, then Base64
            // encoded into the icon field.
            if(!mPhotoPath.isEmpty()){
                Bitmap bm = BitmapFactory.decodeFile(mPhotoPath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] b = byteArrayOutputStream.toByteArray();
                String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

                mNewVehicle.icon = encodedImage;
            }
            // The five text fields overwrite the values copied in initFields; the specialty code
            // is left as it is.
            mNewVehicle.email = ((EditText)findViewById(R.id.cadastro_email)).getText().toString();
            mNewVehicle.name = ((EditText)findViewById(R.id.cadastro_name)).getText().toString();
            mNewVehicle.phone = ((EditText)findViewById(R.id.cadastro_telefone)).getText().toString();
            mNewVehicle.about = ((EditText)findViewById(R.id.cadastro_obs)).getText().toString();
            mNewVehicle.webSite = ((EditText)findViewById(R.id.cadastro_site)).getText().toString();

            // Disabled before the call so repeated taps cannot send duplicate requests.
            mSave.setEnabled(false);
            callEditVehicle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void callEditVehicle() {
        // The service is created lazily on first use and then reused through the static field.
        if(RetrofitManager.service == null){
            RetrofitManager.service = RetrofitManager.getService();
        }
        // The header is built from the stored User.email and User.password, and the vehicle is
        // addressed by sVehicle.code.
        Call<Void> call = RetrofitManager.service.putVehicle("Basic " + User.email+":"+User.password, VehicleMapActivity.sVehicle.code, mNewVehicle);
        call.enqueue(new retrofit2.Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                // Codes 400 through 598 count as failure; anything else, for example 200 or 204,
                // counts as success.
                if(response.code() >= 400 && response.code() < 599){
                    Utils.showAlert("Erro.", "Erro ao editar foodtruck.", CadastroEditActivity.this);
                    mSave.setEnabled(true);
                } else {
                    VehicleMapActivity.sVehicle.name = mNewVehicle.name;
                    VehicleMapActivity.sVehicle.specialtyCode = mNewVehicle.specialtyCode;
                    // Looks up the description for the saved code; if none matches, the old
                    // description is kept.
                    for (Speciality s:RetrofitManager.specialityList){
                        if (s.getCode() == VehicleMapActivity.sVehicle.specialtyCode){
                            VehicleMapActivity.sVehicle.specialtyDescription = s.getDescription();
                            break;
                        }
                    }
                    VehicleMapActivity.sVehicle.about = mNewVehicle.about;
                    VehicleMapActivity.sVehicle.webSite = mNewVehicle.webSite;
                    VehicleMapActivity.sVehicle.phone = mNewVehicle.phone;
                    VehicleMapActivity.sVehicle.email = mNewVehicle.email;
                    // The icon path becomes a file URI, so CadastroActivity can show the new photo
                    // without fetching it again.
                    if(!mPhotoPath.isEmpty()){
                        VehicleMapActivity.sVehicle.foodTruckIconPath = "file://" +mPhotoPath;
                    }
                    // Closing returns to CadastroActivity, whose onResume rereads sVehicle.
                    finish();
                }
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A network failure shows the same alert and re-enables save so the user can
                // retry.
                Utils.showAlert("Erro.", "Erro ao editar foodtruck.", CadastroEditActivity.this);
                mSave.setEnabled(true);
            }
        });
    }

    private void showUserCanceled() {
        Toast.makeText(this, "Você cancelou a captura da foto.", Toast.LENGTH_SHORT).show();
    }

    private void showUserDidNotGrantPermissions() {
        Toast.makeText(this, "Você não permitiu o acesso a suas fotos.", Toast.LENGTH_SHORT).show();
    }
}
