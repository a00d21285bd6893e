/*
 * Shows one product of the vehicle in VehicleMapActivity.sVehicle, either to view and edit the
 * product placed in the static sProduct before launch or to create a new one when sProduct is
 * null. The options menu drives the screen's states: Edit unlocks the fields, Save builds a
 * ProductPost and sends a POST or PUT through RetrofitManager with upload progress, and Delete
 * asks for confirmation and then sends a DELETE. Network errors go to onError, which re-enables
 * the controls locked for the request. On success the product list is reloaded, the cached Product
 * objects are updated, or the product is removed and the screen closes. Photos come from the
 * gallery through RxPaparazzo and land in localPhotoPath, which Save turns into a Base64 JPEG.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.miguelbcr.ui.rx_paparazzo2.entities.Options;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;
import com.miguelbcr.ui.rx_paparazzo2.entities.size.ScreenSize;

import elsalor.autotrac.mobile.elsalor.model.Product;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.ProductPost;
import elsalor.autotrac.mobile.elsalor.util.MascaraMonetaria;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.ProgressRequestBody;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;

public class DetailProductActivity extends AppCompatActivity {
    /**
     * Static so it is shared across screens. Non-null at onCreate means an existing product is
     * shown; null makes onCreate create a fresh one and enter create mode. CategoriesActivity
     * receives its code, and onResume reads its category back.
     */
    public static Product sProduct = null;
    /**
     * Category code that is sent on save. It is refreshed from sProduct in initFields and on every
     * onResume, so a category written into sProduct while another screen was on top is the one
     * posted.
     */
    public int categoryCode;

    private EditText mPriceText;
    private MenuItem mEdit;
    private MenuItem mSave;
    private MenuItem mDelete;
    /**
     * Empty means no new photo was picked. When non-empty, setImage loads this file, Save encodes
     * it into the request, and update points the cached image URIs at it.
     */
    public String localPhotoPath = "";
    /**
     * Drawable shown while the stored image URI loads. The client flavor swaps it in onCreate.
     */
    public int placeHolder = R.drawable.add_photo;
    /**
     * True only when onCreate found no sProduct. It picks POST over PUT, shows only Save in the
     * menu, lets back leave directly and decides what onError restores.
     */
    private boolean isCreating = false;
    private boolean completeFirstUpload = false;

    //flag para ignorar a primeira passagem de progresso do upload, até que ela chegue a 99%

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_product);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Every later step reads sVehicle (default category, request paths, product list), so
        // without a vehicle the screen closes before building anything.
        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }
        // apenas na versão cliente do app
        if (BuildConfig.FLAVOR.equals("client")) {
            placeHolder = R.drawable.gallery_placeholder;
            findViewById(R.id.icon_next).setVisibility(View.GONE);
        }
        mPriceText = findViewById(R.id.edit_product_price);
        // The mask keeps the price field in currency format as it is typed. Save later turns that
        // text back into a number with Utils.currencyToDouble.
        mPriceText.addTextChangedListener(new MascaraMonetaria(mPriceText));

        // An existing product opens read-only with its image and data. The fields unlock only when
        // Edit is chosen.
        if (sProduct != null) {
            setImage();
            enableTextFields(false);
            initFields();
        } else {
            sProduct = new Product();
            // A new product defaults to the vehicle's first category. For example, categories with
            // codes [7, 3] give 7, and a null or empty list gives -1.
            if (VehicleMapActivity.sVehicle.getCategories() != null &&
                    VehicleMapActivity.sVehicle.getCategories().size() > 0)
                sProduct.setCategoryCode(VehicleMapActivity.sVehicle.getCategories().get(0).getCode());
            else sProduct.setCategoryCode(-1);
            isCreating = true;
            // Passes through the currency mask, so the field starts formatted and editable.
            mPriceText.setText("0.0");
            enableTextFields(true);
        }
    }

    /**
     * Ativa ou desativa todos os campos de texto deste layout
     *
     * @param bool true para ativar, false para desativar
     */
    private void enableTextFields(boolean bool) {
        findViewById(R.id.edit_product_category).setEnabled(bool);
        findViewById(R.id.edit_product_name).setEnabled(bool);
        mPriceText.setEnabled(bool);
        findViewById(R.id.edit_product_descricao).setEnabled(bool);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again because the vehicle may be gone when the screen returns from another
        // activity. The soft keyboard is hidden so it does not cover the form on return.
        if (VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (sProduct != null) {
            categoryCode = sProduct.getCategoryCode();
            if (sProduct.getCategoryName() != null && sProduct.getCategoryName().length() > 0)
                ((EditText) findViewById(R.id.edit_product_category)).setText(sProduct.getCategoryName());
        }
    }

    /**
     * Método invocado caso esta activity tenha sido chamada para editar um produto
     * preenche os campos do formulário com os dados do produto atual
     */
    private void initFields() {
        if (sProduct != null) {
            categoryCode = sProduct.getCategoryCode();
            if (sProduct.getCategoryName() != null && sProduct.getCategoryName().length() > 0)
                ((EditText) findViewById(R.id.edit_product_category)).setText(sProduct.getCategoryName());
            ((EditText) findViewById(R.id.edit_product_name)).setText(sProduct.getName());
            ((EditText) findViewById(R.id.edit_product_price)).setText(sProduct.getPriceString());
            ((EditText) findViewById(R.id.edit_product_descricao)).setText(sProduct.getDescription());

            // The client flavor shows name and price in plain text views and hides the matching
            // edit fields, leaving category and description as the only editable views.
            if (BuildConfig.FLAVOR.equals("client")) {
                ((TextView) findViewById(R.id.prod_name)).setText(sProduct.getName());
                ((TextView) findViewById(R.id.prod_price)).setText(sProduct.getPriceString());
                findViewById(R.id.prod_client_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_product_name).setVisibility(View.GONE);
                findViewById(R.id.edit_product_price).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Método chamado ao receber uma nova imagem ou no onCreate para fazer load das imagens praquelas
     * que já foram escolhidas
     */
    public void setImage() {
        // A newly picked local file takes precedence over the product's stored image URI, and the
        // placeholder applies only to the remote load. Clearing the drawable first keeps the
        // previous picture from showing while Glide loads.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(null);
        if (localPhotoPath.isEmpty()) {
            Glide.with(getApplicationContext()).load(sProduct.getImageUri()).placeholder(placeHolder).into(image);
        } else {
            Glide.with(getApplicationContext()).load("file://" + localPhotoPath).into(image);
            Log.d("EDLOG", "setImage: localPhotoPath: " + localPhotoPath);
        }
    }

    /**
     * Cliques na imagem (escolher foto) e no botão de categoria
     */
    public void onClick(View v) {
        // Clicks do nothing for clients and while Edit is visible, which means the form is in
        // read-only view mode. So photos and categories change only in create or edit mode.
        if (User.isClient || mEdit.isVisible()) return;
        if (v.getId() == R.id.image) {
            Options options = new Options();
            options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            options.setToolbarTitle(getString(R.string.title_crop));
            options.setAspectRatio(1, 1);
            // Picks a single gallery image, crops it to a 1:1 square sized to the screen, and does
            // the work on the IO scheduler. The result is delivered on the main thread, and any
            // error shows a generic alert.
            RxPaparazzo.single(this)
                    .crop(options)
                    .size(new ScreenSize())
                    .usingGallery()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PhotoResultConsumer(), error -> Utils.showAlert("Erro", getString(R.string.error_generic), this));
        } else if (v.getId() == R.id.button_category) {
            // Hands the current product's code to CategoriesActivity through its static field
            // before opening it.
            CategoriesActivity.sProductCode = sProduct.getCode();
            startActivity(new Intent(this, CategoriesActivity.class));
        }
    }

    /**
     * A non-OK result code means the user backed out, so only a toast is shown. Otherwise the
     * picked file's path is passed to the activity instance carried in the response.
     */
    static void onPhotoResult(Response<DetailProductActivity, FileData> result)
            throws Exception {
        if (result.resultCode() != RESULT_OK) {
            result.targetUI().showUserCanceled();
            return;
        }

        result.targetUI().loadImage(result.data().getFile().getPath());
    }

    /**
     * Método invocado no resultado da foto escolhida pelo usuário, guarda o caminho da foto
     * e a exibe
     *
     * @param localPhotoPath path local da imagem que foi escolhida
     */
    private void loadImage(String localPhotoPath) {
        if (sProduct == null) sProduct = new Product();

        // Stored before setImage so that setImage takes the local-file branch instead of reloading
        // the remote URI.
        this.localPhotoPath = localPhotoPath;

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
        // The admin flavor inflates the menu, so mEdit, mSave and mDelete are found.
        if (BuildConfig.FLAVOR.equals("admin")) getMenuInflater().inflate(R.menu.cadastro, menu);
        mEdit = menu.findItem(R.id.cadastro_edit);
        mSave = menu.findItem(R.id.cadastro_save);
        mDelete = menu.findItem(R.id.cadastro_delete);
        if (isCreating) {
            mSave.setVisible(true);
            mEdit.setVisible(false);
            mDelete.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Switches from view mode to edit mode: the fields unlock and only Save stays in the menu.
        if (id == R.id.cadastro_edit) {
            enableTextFields(true);
            mEdit.setVisible(false);
            mDelete.setVisible(false);
            mSave.setVisible(true);
        } else if (id == R.id.cadastro_save) {
            String description = ((EditText) findViewById(R.id.edit_product_descricao)).getText().toString();
            String price = ((EditText) findViewById(R.id.edit_product_price)).getText().toString();
            String category = ((EditText) findViewById(R.id.edit_product_category)).getText().toString();
            String name = ((EditText) findViewById(R.id.edit_product_name)).getText().toString();
            // Price, name and category text must all be non-empty, and description may be blank.
            // The category text is only the displayed name; the request carries the categoryCode
            // field.
            if (sProduct != null && !price.isEmpty() && !name.isEmpty() && !category.isEmpty()) {
                ProductPost product = new ProductPost();
                product.setDescription(description);
                product.setName(name);
                product.setPrice(Utils.currencyToDouble(price));
                product.setCategoryCode(categoryCode);
                if (!localPhotoPath.isEmpty()) {
                    // Compresses the picked photo as JPEG starting at quality 80. Each pass
                    // decodes the file again and lowers the quality by one until the Base64 text
                    // is at most 4,000,000 bytes. For example, if quality 80 gives 4,300,000
                    // bytes, the next pass tries 79. The empty starting string forces at least one
                    // pass.
                    int quality = 80;
                    String image = "";
                    while (image.isEmpty() || image.getBytes().length > 4000000) {
                        Bitmap bitmap = BitmapFactory.decodeFile(localPhotoPath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                        byte[] byteArray = stream.toByteArray();
                        image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        quality--;
                    }
                    product.setImage(image);
                }
                // Locks the form while the request runs. Save is disabled rather than hidden so
                // that onError can re-enable it.
                enableTextFields(false);
                mEdit.setVisible(false);
                mDelete.setVisible(false);
                mSave.setEnabled(false);
                if (isCreating) {
                    callPost(VehicleMapActivity.sVehicle, product);
                } else {
                    callEdit(VehicleMapActivity.sVehicle, product);
                }
                // Returns false in both branches, after handing off to the request or after the
                // alert, so the superclass never sees the save item.
                return false;
            } else {
                Utils.showAlert("Erro", "Preencha os campos nome e categoria", this);
                return false;
            }
        } else if (id == R.id.cadastro_delete) {
            onDeleteClicked();
        } else if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Método chamado ao clicar no delete, mostra um dialog para confirmar a operação
     * e chama o callDelete()
     */
    private void onDeleteClicked() {
        // Only the "SIM" button sends the delete request; "NÃO" just closes the dialog.
        new AlertDialog.Builder(this).
                setMessage("Tem certeza que deseja excluir esse produto?").setPositiveButton("SIM",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callDelete(VehicleMapActivity.sVehicle);
                        // Locks the form and hides Edit and Delete while the delete request runs.
                        enableTextFields(false);
                        mEdit.setVisible(false);
                        mDelete.setVisible(false);
                        dialog.dismiss();
                    }
                }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Faz a chamada para gravar o objeto Product.
     *
     * @param product objeto novo
     * @see elsalor.autotrac.mobile.elsalor.web.RetrofitManager
     */
    public void callPost(final Vehicle vehicle, final ProductPost product) {
        // Creates the shared Retrofit service lazily, the first time any request needs it.
        if (RetrofitManager.service == null) RetrofitManager.service = RetrofitManager.getService();
        // The product is serialized to JSON and wrapped in ProgressRequestBody, which reports
        // upload percentages to the callback below as the body is written.
        final String productJSON = new Gson().toJson(product);
        findViewById(R.id.text_progress).setVisibility(View.VISIBLE);
        completeFirstUpload = false;

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(productJSON, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                // The first progress pass only shows the "preparing" text until it reaches 99%.
                // Only after that are real percentages shown, offset by one so the last value
                // reads 100. completeFirstUpload is reset before each upload, so a second save
                // from the same screen has its preparation pass too.
                if (!completeFirstUpload) {
                    ((TextView) findViewById(R.id.text_progress)).setText(getString(R.string.preparando_upload));
                    if (percentage >= 99) {
                        completeFirstUpload = true;
                    }
                } else {
                    ((TextView) findViewById(R.id.text_progress)).setText((percentage + 1) + getString(R.string.progess_percentage));
                }
                Log.d("EDLOG", "onProgressUpdate percentage: " + percentage);
            }
        });

        // The Authorization header is "Basic " followed by User.email, a colon and User.password,
        // and the vehicle code selects the vehicle in the request.
        RetrofitManager.service.postProduct("Basic " + User.email + ":" +
                User.password, vehicle.code, progressRequestBody).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                // Only codes 400 to 598 count as errors. Any other code, 2xx, 3xx or 599 included,
                // is treated as success and reloads the vehicle's products.
                if (response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", "Erro ao criar produto.", DetailProductActivity.this);
                    onError();
                } else {
                    // A successful create reloads the vehicle's products from the server rather
                    // than adding the new product locally.
                    RetrofitManager.getVehicleProducts(vehicle, DetailProductActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_create), DetailProductActivity.this);
                onError();
            }
        });
    }

    /**
     * Faz a chamada para editar um objeto Product.
     *
     * @param product objeto novo
     * @see elsalor.autotrac.mobile.elsalor.web.RetrofitManager
     */
    public void callEdit(final Vehicle vehicle, final ProductPost product) {
        // Mirrors callPost but sends a PUT. The progress text is made visible only when the
        // request carries a new image, though the callback still updates it either way.
        if (RetrofitManager.service == null) RetrofitManager.service = RetrofitManager.getService();
        final String productJSON = new Gson().toJson(product);
        if (product.getImage() != null && !product.getImage().isEmpty())
            findViewById(R.id.text_progress).setVisibility(View.VISIBLE);
        completeFirstUpload = false;

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(productJSON, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                if (!completeFirstUpload) {
                    ((TextView) findViewById(R.id.text_progress)).setText(getString(R.string.preparando_upload));
                    if (percentage >= 99) {
                        completeFirstUpload = true;
                    }
                } else {
                    ((TextView) findViewById(R.id.text_progress)).setText(++percentage + getString(R.string.progess_percentage));
                }
            }
        });

        // The path carries both the vehicle code and the code of the product being edited.
        RetrofitManager.service.putProduct("Basic " + User.email + ":" +
                        User.password, vehicle.code, sProduct.getCode(), progressRequestBody).
                enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                        if (response.code() >= 400 && response.code() < 599) {
                            Utils.showAlert("Erro.", "Erro ao editar produto.", DetailProductActivity.this);
                            onError();
                        } else {
                            // A successful edit patches the cached objects locally instead of
                            // reloading from the server.
                            update(product);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showAlert("Erro.", getString(R.string.error_edit), DetailProductActivity.this);
                        onError();
                    }
                });
    }

    /**
     * Copies the saved values into sProduct and into every product in the vehicle's list with the
     * same code, so the list reflects the edit without a reload. The image URI becomes the local
     * file only when a new image was sent, and then the screen closes.
     */
    private void update(ProductPost newProduct) {
        sProduct.setDescription(newProduct.getDescription());
        sProduct.setName(newProduct.getName());
        if (newProduct.getImage() != null && !newProduct.getImage().isEmpty())
            sProduct.setImageUri("file://" + localPhotoPath);
        sProduct.setPrice(newProduct.getPrice());
        sProduct.setCategoryCode(newProduct.getCategoryCode());

        for (Product product : VehicleMapActivity.sVehicle.getProducts()) {
            if (product.getCode() == sProduct.getCode()) {
                product.setDescription(newProduct.getDescription());
                product.setName(newProduct.getName());
                product.setPrice(newProduct.getPrice());
                product.setCategoryCode(newProduct.getCategoryCode());
                if (newProduct.getImage() != null && !newProduct.getImage().isEmpty())
                    product.setImageUri("file://" + localPhotoPath);
            }
        }
        finish();
    }

    /**
     * Faz a chamada para deletar um objeto Product do banco
     *
     * @param vehicle o veiculo que o objeto esta guardado
     * @see elsalor.autotrac.mobile.elsalor.web.RetrofitManager
     */
    public void callDelete(final Vehicle vehicle) {
        if (RetrofitManager.service == null) RetrofitManager.service = RetrofitManager.getService();
        // Identifies the product by vehicle code and sProduct's code and sends no body.
        RetrofitManager.service.deleteProduct("Basic " + User.email + ":" +
                User.password, vehicle.code, sProduct.getCode()).
                enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                        // On success the product is removed from the vehicle's list by object
                        // identity or equals on sProduct, and the screen closes. On a status error
                        // onError shows delete again, as in onFailure.
                        if (response.code() >= 400 && response.code() < 599) {
                            Utils.showAlert("Erro.", "Erro ao deletar produto.", DetailProductActivity.this);
                            onError();
                        } else {
                            vehicle.getProducts().remove(sProduct);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showAlert("Erro.", getString(R.string.error_delete), DetailProductActivity.this);
                        onError();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Clients leave at once, since they never enter edit mode.
        if (User.isClient) {
            super.onBackPressed();
            return;
        }
        // In create mode, or in view mode where Edit is visible, back leaves the screen. In edit
        // mode it only returns to view mode: the view-mode menu comes back and the fields lock.
        if (isCreating || mEdit.isVisible()) {
            super.onBackPressed();
        } else {
            mEdit.setVisible(true);
            mDelete.setVisible(true);
            mSave.setVisible(false);
            enableTextFields(false);
        }
    }

    /**
     * Método chamado ao ocorrer um erro na gravação, reabilita o mSave e, se estiver editando,
     * mostra e reabilita o mDelete; se estiver criando, reabilita os campos
     */
    public void onError() {
        // Save was disabled when the request started, so it is enabled again for a retry.
        mSave.setEnabled(true);
        // Delete is restored only when editing an existing product. A new product has nothing to
        // delete; its fields open again instead.
        if (!isCreating) {
            mDelete.setVisible(true);
            mDelete.setEnabled(true);
        } else {
            enableTextFields(true);
        }
    }
}
