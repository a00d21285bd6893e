/*
 * Shows the vehicle held in the shared static VehicleMapActivity.sVehicle as a read-only contact
 * card. Both onCreate and onResume call finish() when that object is null; otherwise initFields
 * copies its text into the fields, makes the email, site and phone fields link-aware and calls
 * setImage. In the admin flavor a menu opens CadastroEditActivity, and because onResume reloads
 * from sVehicle, values written there show up on return. The client flavor swaps the photo for a
 * fixed placeholder and retitles the toolbar.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import elsalor.autotrac.mobile.elsalor.views.CustomMovementMethod;

public class CadastroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs before the null check so the fields are already non-editable and borderless even
        // when the activity is about to finish.
        enableViews(false);

        // sVehicle is shared static state set elsewhere; without it initFields would dereference
        // null, so the screen closes instead.
        if(VehicleMapActivity.sVehicle == null){
            finish();
            return;
        }

        initFields();
        // Client builds cannot tap the image, and the toolbar title must be set before
        // setSupportActionBar for it to take effect.
        if (BuildConfig.FLAVOR.equals("client")){
            findViewById(R.id.cadastro_img).setEnabled(false);
            ((ImageView) findViewById(R.id.cadastro_img)).setImageResource(R.drawable.gallery_placeholder);
            toolbar.setTitle("Contato");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the admin flavor gets a menu; client builds return true with an empty menu, so no
        // edit action exists there.
        if (BuildConfig.FLAVOR.equals("admin")) {
            getMenuInflater().inflate(R.menu.cadastro, menu);
            // The delete entry is inflated with the menu but kept hidden, so only edit is offered.
            menu.findItem(R.id.cadastro_delete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.cadastro_edit:
                startActivity(new Intent(this, CadastroEditActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume because sVehicle can become null while another screen is in
        // front.
        if(VehicleMapActivity.sVehicle == null){
            finish();
            return;
        }
        // Reloads after returning from CadastroEditActivity, whose successful save writes the new
        // values into sVehicle before finishing.
        initFields();
    }

    /**
     * Only focusability follows b; the background is cleared in both cases, so the fields never
     * get an edit underline.
     */
    public void enableViews(Boolean b) {
        ((EditText)findViewById(R.id.cadastro_name)).setFocusable(b);
        ((EditText)findViewById(R.id.cadastro_name)).setBackground(null);
        ((EditText)findViewById(R.id.cadastro_email)).setFocusable(b);
        ((EditText)findViewById(R.id.cadastro_email)).setBackground(null);
        ((EditText)findViewById(R.id.cadastro_site)).setFocusable(b);
        ((EditText)findViewById(R.id.cadastro_site)).setBackground(null);
        ((EditText)findViewById(R.id.cadastro_telefone)).setFocusable(b);
        ((EditText)findViewById(R.id.cadastro_telefone)).setBackground(null);
        ((EditText)findViewById(R.id.cadastro_esp)).setFocusable(b);
        ((EditText)findViewById(R.id.cadastro_esp)).setBackground(null);
        ((EditText)findViewById(R.id.cadastro_obs)).setFocusable(b);
        ((EditText)findViewById(R.id.cadastro_obs)).setBackground(null);
    }

    /**
     * Fills all six fields from sVehicle, then gives email, site and phone an auto-link mask plus
     * an explicit Linkify pass, so addresses, URLs and numbers become clickable spans handled by
     * CustomMovementMethod.
     */
    public void initFields() {
        EditText eMail = (EditText)findViewById(R.id.cadastro_email);
        EditText site = (EditText)findViewById(R.id.cadastro_site);
        EditText telefone = (EditText)findViewById(R.id.cadastro_telefone);

        ((EditText)findViewById(R.id.cadastro_name)).setText(VehicleMapActivity.sVehicle.getName());
        eMail.setText(VehicleMapActivity.sVehicle.getEmail());
        site.setText(VehicleMapActivity.sVehicle.getSite());
        telefone.setText(VehicleMapActivity.sVehicle.getPhone());
        ((EditText)findViewById(R.id.cadastro_esp)).setText(VehicleMapActivity.sVehicle.getSpecialtyDescription());
        ((EditText)findViewById(R.id.cadastro_obs)).setText(VehicleMapActivity.sVehicle.getAbout());

        setImage();

        eMail.setLinksClickable(true);
        eMail.setAutoLinkMask(Linkify.ALL);
        eMail.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(eMail, Linkify.ALL);

        site.setLinksClickable(true);
        site.setAutoLinkMask(Linkify.ALL);
        site.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(site, Linkify.ALL);

        telefone.setLinksClickable(true);
        telefone.setAutoLinkMask(Linkify.ALL);
        telefone.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(telefone, Linkify.ALL);
        findViewById(R.id.img_arrow).setVisibility(View.GONE);
    }

    public void onClick(View view){
        switch (view.getId()){
            default:
                break;
        }
    }

    private void loadImage(String path) {
        VehicleMapActivity.sVehicle.photoPath = path;
        setImage();
    }

    /**
     * Clears the previous drawable first so a stale image is not shown while Glide loads the new
     * one.
     */
    public void setImage() {
        ImageView imageView = (ImageView) findViewById(R.id.cadastro_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(null);
        // The client flavor always shows the placeholder, also when onResume runs this again.
        if (BuildConfig.FLAVOR.equals("client")) {
            imageView.setImageResource(R.drawable.gallery_placeholder);
        } else if(VehicleMapActivity.sVehicle.photoPath.isEmpty()){
            // An empty photoPath means no local photo, so the remote icon path is loaded, with the
            // add-photo drawable shown until it arrives.
            Glide.with(getApplicationContext()).load(VehicleMapActivity.sVehicle.foodTruckIconPath).placeholder(R.drawable.add_photo).into(imageView);
        } else {
            Glide.with(getApplicationContext()).load("file://" + VehicleMapActivity.sVehicle.photoPath).into(imageView);
        }
    }

    private void showUserCanceled() {
        Toast.makeText(this, "Você cancelou a captura da foto.", Toast.LENGTH_SHORT).show();
    }

    private void showUserDidNotGrantPermissions() {
        Toast.makeText(this, "Você não permitiu o acesso a suas fotos.", Toast.LENGTH_SHORT).show();
    }
}
