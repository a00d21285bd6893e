/*
 * Lets a user create, edit or delete a discount on one product for the vehicle held in
 * VehicleMapActivity.sVehicle. The launching screen passes the product and, when editing, the
 * existing sale through the static sProduct and sSale fields; a null sSale means creation.
 * onCreate seeds newSale, and initFields copies the current values into the views and into
 * newSale. The seek bar, the price dialog and the date pickers then write the user's edits into
 * newSale. The save item sends newSale through callPost or callEdit, the delete item calls
 * callDelete, and each network failure path calls onError to re-enable the menu.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import elsalor.autotrac.mobile.elsalor.model.Product;
import elsalor.autotrac.mobile.elsalor.model.Sale;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.util.MascaraMonetaria;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class DetailSaleActivity extends AppCompatActivity {

    /**
     * Date labels, found only in initFields; showDatePicker splits their text on '/' into day,
     * month and year to seed the picker.
     */
    private TextView mTextInitialDate;
    private TextView mTextFinalDate;

    /**
     * Static hand-off from the launching screen: sProduct must be set before start, since onCreate
     * reads its code unconditionally; sSale is the sale being edited, or null to create one.
     */
    public static Product sProduct = null;
    public static Sale sSale = null;
    /**
     * Working copy that is posted or put; only after a successful put does update copy it into
     * sSale.
     */
    public static Sale newSale = null;


    /**
     * When non-empty, setImage loads this file path instead of the product's image URI.
     */
    public String localPhotoPath="";
    /**
     * Drawable shown while the network image loads; onCreate swaps it for the client flavor.
     */
    public int placeHolder= R.drawable.add_photo;
    
    private MenuItem mEdit,mDelete,mSave;
    /**
     * True when the screen opened without sSale; it chooses post over put on save and keeps delete
     * hidden.
     */
    private boolean isCreating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_sale);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Promoção");


        // Without the shared vehicle there is no vehicle code to send the sale under, so the
        // screen closes before touching any view.
        if(VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }

        //Set image placeholder depending on type of user
        if(BuildConfig.FLAVOR.equals("client")) {
            placeHolder = R.drawable.gallery_placeholder;
        }

        // Replaces any newSale left by an earlier launch; it starts with only the product code,
        // and initFields fills the rest.
        newSale = new Sale();
        newSale.productCode = sProduct.getCode();

        // have sProuct but not sSale mean we are creating
        if(sSale == null) {
            isCreating = true;
            sSale = new Sale();
            sSale.product = sProduct;
            sSale.productCode = sProduct.getCode();
            // Both dates default to today in the server format year-month-dayT03:00:00, with the
            // month moved from Calendar's zero-based value and no zero padding.
            Calendar cal = Calendar.getInstance();
            String dt = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + "T03:00:00";

            sSale.initialDate = dt;
            sSale.finalDate = dt;
        }

        // By this point sSale is never null, so initFields always fills the date, price and seek
        // bar views.
        setImage();
        initFields();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(VehicleMapActivity.sVehicle == null) {
            finish();
            return;
        }

        // Hides the soft keyboard if a view currently holds focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    private void initFields(){
        if(sProduct != null) {
            TextView tv = (TextView) findViewById(R.id.item_name);
            tv.setText(sProduct.getName());

            SeekBar sb = (SeekBar) findViewById(R.id.seekbar);

            // Progress is the discount in hundredths of a percent: progress 2000 gives percentOff
            // 20.0, and a price of 2500 becomes 2500*(1-20/100) = 2000. Each change, whether from
            // the user or from setProgress, writes percentOff into newSale and refreshes both
            // labels, with the decimal point shown as a comma (20,0%).
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean isTracking) {

                    double percentOff = (double)(i)/100.0;
                    newSale.percentOff = percentOff;
                    double newPrice = sProduct.getPrice()*(1-percentOff/100);

                    String newPriceString = Utils.getPriceString(newPrice);
                    TextView te = (TextView) findViewById(R.id.valor_novo);
                    te.setText(newPriceString);

                    te = (TextView) findViewById(R.id.valor_desconto);
                    te.setText((percentOff + "%").replace(".",","));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        if(sSale != null) {
            // Shows the stored discount: the original price, the percent, and the discounted price
            // computed the same way as in the listener above.
            double newPrice = sProduct.getPrice()*(1-sSale.getPercentOff()/100);
            String newPriceString = Utils.getPriceString(newPrice);

            mTextInitialDate = (TextView) findViewById(R.id.date_from);
            mTextFinalDate = (TextView) findViewById(R.id.date_to);
            mTextInitialDate.setText(sSale.getInitialDate());
            mTextFinalDate.setText(sSale.getFinalDate());

            TextView te = (TextView) findViewById(R.id.valor_atual);
            te.setText(sProduct.getPriceString());

            te = (TextView) findViewById(R.id.valor_desconto);
            te.setText((sSale.getPercentOff() + "%").replace(".",","));

            te = (TextView) findViewById(R.id.valor_novo);
            te.setText(newPriceString);


            SeekBar sb = (SeekBar) findViewById(R.id.seekbar);
            // The listener is registered before this call, so it may fire here and rewrite the
            // labels from the progress value.
            sb.setProgress((int)(sSale.getPercentOff() * 100));


            // Copies the stored values so that a put sends unchanged fields as they were; this
            // runs after setProgress, so percentOff ends equal to sSale's exact value rather than
            // the truncated progress.
            newSale.finalDate = sSale.finalDate;
            newSale.initialDate = sSale.initialDate;
            newSale.percentOff = sSale.percentOff;
        }
    }
    
    
    /* Hide placeholder and try to load an photoachief from the network from the
    *  url retreive previously. If it runs into problems, leave placeholder
    *  image anyway.
    */

    public void setImage() {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(null);

        // A local photo path takes precedence over the product's URI; the placeholder is used only
        // for the network load.
        if(localPhotoPath.isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(sProduct.getImageUri())
                    .placeholder(placeHolder)
                    .into(imageView);
        }
        else {
            Glide.with(getApplicationContext())
                    .load("file://" + localPhotoPath)
                    .into(imageView);
        }

    }

    /**
     * Click handler for the date and new-price views; edits are accepted only while the edit item
     * is hidden, which onCreateOptionsMenu sets from the start.
     */
    public void onClick(View v) {
        // no action if edition is not enable
        if(mEdit.isVisible()) return;
        
        switch (v.getId()) {
            case R.id.date_from:
                showDatePicker(true);
                break;
            case R.id.date_to:
                showDatePicker(false);
                break;
            case R.id.valor_novo:
                showInputPrice();
                break;
            default:
                break;
        }

    }
    
    private void showInputPrice(){
        
        

        // Opens a dialog with a price field prefilled from the new-price label. A typed value is
        // accepted only if it is lower than the current price; it is then turned back into a
        // percentage and pushed through setProgress, so the seek bar listener updates newSale and
        // the labels.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Novo valor")
                .customView(R.layout.dialog_input_price, true)
                .positiveText("Confirmar")
                .negativeText("Cancelar")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Keeps the keyboard hidden once the dialog is confirmed.
                        DetailSaleActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


                        EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.edit_product_price);
                        Log.d("EDLOG", "onClick: ONPOSITIVE");
                        // Both prices are parsed by dropping the first two characters of the text
                        // and removing commas before Double.valueOf.
                        double oldPrice = Double.valueOf(((TextView)findViewById(R.id.valor_atual)).getText().toString().substring(2).replace(",",""));
 
                        String value = editText.getText().toString().substring(2).replace(",","");
                        double newPrice = Double.valueOf(value);
                        // A price equal to or above the current one would mean no discount or a
                        // negative one, so it is refused with a toast.
                        if(newPrice >= oldPrice) {
                            Toast.makeText(DetailSaleActivity.this, "Valor inválido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // get percent from new price (%); the seek bar's listener shows both texts
                        double percentOff = (1-(newPrice/oldPrice))*100;

                        // rounded: 1-2000/2500 is 0.19999..., which truncation made 19,99%
                        ((SeekBar)findViewById(R.id.seekbar)).setProgress((int)Math.round(percentOff*100));

                    }
                })
                .show();
        
        // The text watcher is attached before setText, so the prefilled value passes through it as
        // well.
        EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.edit_product_price);
        

        editText.addTextChangedListener(new MascaraMonetaria(editText));

        String value = ((TextView) findViewById(R.id.valor_novo)).getText().toString();
        editText.setText(value.substring(2).replace(",",""));
    }

    /**
     * Opens a date picker seeded from the matching label's day/month/year text; the chosen date is
     * shown as day/month/year and stored in newSale in the server format used in onCreate.
     */
    public void showDatePicker(final boolean isInitialDate) {

        String[] date;
        int day;
        int month;
        int year;

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                String dateForServer = year + "-" + (monthOfYear+1) + "-" + dayOfMonth + "T03:00:00";
                if (isInitialDate) {
                    mTextInitialDate.setText(dateString);
                    newSale.initialDate = dateForServer;
                }
                else {
                    mTextFinalDate.setText(dateString);
                    newSale.finalDate = dateForServer;
                }
            }

        };

        // The initial label is always parsed first and then overwritten by the final label when
        // needed; DatePickerDialog takes a zero-based month, hence month - 1.
        date = mTextInitialDate.getText().toString().split("/");
        day = Integer.valueOf(date[0]);
        month = Integer.valueOf(date[1]);
        year = Integer.valueOf(date[2]);

        if (!isInitialDate) {
            date = mTextFinalDate.getText().toString().split("/");
            day = Integer.valueOf(date[0]);
            month = Integer.valueOf(date[1]);
            year = Integer.valueOf(date[2]);
        }

        DatePickerDialog dpDialog = new DatePickerDialog(this, dateSetListener, year, month - 1, day);
        dpDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the admin flavor inflates the edit, save and delete items.
        if(BuildConfig.FLAVOR.equals("admin")) {
            getMenuInflater().inflate(R.menu.cadastro, menu);
        }

        mEdit = menu.findItem(R.id.cadastro_edit);
        mSave = menu.findItem(R.id.cadastro_save);
        mDelete = menu.findItem(R.id.cadastro_delete);
        // The screen opens directly in edit mode: save is shown and edit hidden, which also
        // unlocks onClick.
        mSave.setVisible(true);
        mEdit.setVisible(false);
        
        // A sale not yet on the server has nothing to delete.
        if(isCreating) mDelete.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cadastro_edit) {
            mEdit.setVisible(false);
            mDelete.setVisible(false);
            mSave.setVisible(true);
        }
        else if(id == R.id.cadastro_save) {
            // Save needs both dates. Afterwards the item is disabled, so repeated taps cannot send
            // duplicate requests until onError re-enables it.
            if (newSale == null || newSale.initialDate.isEmpty() || newSale.finalDate.isEmpty()) {
                Utils.showAlert("Erro", "Preencha todos os campos", this);
                return false;
            }

            mEdit.setVisible(false);
            mDelete.setVisible(false);
            mSave.setEnabled(false);
            
            // Creation posts newSale; editing puts it under the existing sale's code.
            if (isCreating) {
                callPost(VehicleMapActivity.sVehicle);
                return false;
            }
            else {
                callEdit(VehicleMapActivity.sVehicle);
                return false;
            }
        }
        else if(id == R.id.cadastro_delete) {

            onDeleteClicked();

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Asks for confirmation before deleting the sale
    private void onDeleteClicked() {

        new AlertDialog.Builder(this)
                .setMessage("Tem certeza que deseja excluir essa promoção?")
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The items are disabled right after the request is queued; onError brings
                        // them back if it fails.
                        callDelete(VehicleMapActivity.sVehicle);

                        mEdit.setVisible(false);
                        mDelete.setVisible(false);
                        mSave.setEnabled(false);

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends newSale as a new sale under the vehicle code, with an Authorization value of "Basic "
     * followed by email:password as plain text. Status codes 400 to 598 count as failure; any
     * other response hands the vehicle and this activity to RetrofitManager.getVehicleSales.
     */
    public void callPost(final Vehicle vehicle) {
        // checando se o Retrofit já foi criado
        if(RetrofitManager.service == null) {
            RetrofitManager.service = RetrofitManager.getService();
        }

        Call<Void> call = RetrofitManager.service.postSale("Basic " + User.email + ":" + User.password, vehicle.code, newSale);
        call.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_create), DetailSaleActivity.this);
                    onError();
                    return;
                }

                RetrofitManager.getVehicleSales(vehicle, DetailSaleActivity.this);

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("EDLOG", "onFailure: failed to load vehicles");
                Utils.showAlert("Erro.", getString(R.string.error_create), DetailSaleActivity.this);
                onError();
            }
        });
    }

    /**
     * Same flow as callPost, but as a put keyed by sSale's code; success goes to update.
     */
    public void callEdit(final Vehicle vehicle) {
        // checando se o Retrofit já foi criado
        if(RetrofitManager.service == null) {
            RetrofitManager.service = RetrofitManager.getService();
        }

        Call<Void> call = RetrofitManager.service.putSale("Basic " + User.email + ":" + User.password, vehicle.code, sSale.getCode(), newSale);

        call.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_edit), DetailSaleActivity.this);
                    onError();
                    return;
                }

                update();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_edit), DetailSaleActivity.this);
                onError();
            }
        });
    }

    /**
     * Copies the confirmed values into sSale, the object the launching screen shares through the
     * static field, then closes.
     */
    private void update() {
        sSale.finalDate = newSale.finalDate;
        sSale.initialDate = newSale.initialDate;
        sSale.percentOff = newSale.percentOff;

        finish();
    }

    /**
     * Deletes sSale on the server; on success it also removes that object from the vehicle's sale
     * list before closing.
     */
    public void callDelete(final Vehicle vehicle) {
        // checando se o Retrofit já foi criado
        if(RetrofitManager.service == null) {
            RetrofitManager.service = RetrofitManager.getService();
        }

        Call<Void> call = RetrofitManager.service.deleteSale("Basic " + User.email + ":" + User.password, vehicle.code, sSale.getCode());

        call.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.code() >= 400 && response.code() < 599) {
                    Utils.showAlert("Erro.", getString(R.string.error_delete), DetailSaleActivity.this);
                    onError();
                    return;
                }

                vehicle.getSales().remove(sSale);
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", getString(R.string.error_delete), DetailSaleActivity.this);
                onError();
            }
        });
    }

    /**
     * Restores the menu after a failed request; delete comes back only for an existing sale.
     */
    public void onError() {
        mSave.setEnabled(true);
        if(!isCreating) {
            mDelete.setVisible(true);
            mDelete.setEnabled(true);
        }
    }
}
