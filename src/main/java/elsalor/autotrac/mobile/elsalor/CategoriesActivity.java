/*
 * Shows the categories of the vehicle held in VehicleMapActivity.sVehicle and lets the user add or
 * delete them through the shared Retrofit service. Each resume rebuilds the list's adapter from
 * that vehicle's categories. In the admin flavor, an add dialog posts a new category, and a
 * successful post hands the vehicle to RetrofitManager.getVehicleCategories to fetch the list
 * again. A successful delete removes the category from the in-memory list and rebuilds the view
 * straight away.
 */
package elsalor.autotrac.mobile.elsalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.adapters.CategoryAdapter;
import elsalor.autotrac.mobile.elsalor.model.Category;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.model.Vehicle;
import elsalor.autotrac.mobile.elsalor.model.requests.CategoryPost;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesActivity extends AppCompatActivity {

    RecyclerView mListView;
    /**
     * Static, so every instance shares one value, and it is passed to each new adapter that
     * refreshList builds.
     */
    public static int sProductCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no selected vehicle, refreshList would dereference a null sVehicle, so the screen
        // closes before reaching it.
        if (VehicleMapActivity.sVehicle == null){
            finish();
            return;
        }
        refreshList();
    }

    /**
     * Builds a new adapter and layout manager on every call instead of updating the existing
     * adapter. It is called from onResume and after a successful delete.
     */
    public void refreshList(){
        mListView = findViewById(R.id.cardapio_list);
        CategoryAdapter adapter = new CategoryAdapter(VehicleMapActivity.sVehicle.getCategories(), this, sProductCode);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the admin flavor gets the add menu.
        if (BuildConfig.FLAVOR.equals("admin")){
            getMenuInflater().inflate(R.menu.add, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The dialog appears only for the add item. Every item, handled or not, is still passed to
        // the superclass.
        if (id == R.id.add){
            new MaterialDialog.Builder(this)
                    .title("Nova categoria")
                    .content("Preencha o nome da nova categoria")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("Nome", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            Log.d("EDLOG", "onInput: " + input);
                            // Only an empty string is rejected. Input such as a single space still
                            // creates and posts a category.
                            if (!input.toString().isEmpty()){
                                Category category = new Category();
                                category.name = input.toString();
                                callPost(VehicleMapActivity.sVehicle, category);
                            }
                        }
                    }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    public void callPost(final Vehicle vehicle, Category category){
        // The service is created lazily and stored in a static field, so later calls, including
        // callDelete, reuse it.
        if (RetrofitManager.service == null){
            RetrofitManager.service = RetrofitManager.getService();
        }

        CategoryPost postRequest = new CategoryPost();
        postRequest.name = category.name;

        // The request runs asynchronously, and its callbacks report back to this activity.
        RetrofitManager.service.postCategory("Basic " + User.email + ":" + User.password, vehicle.code, postRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any status from 400 through 598 counts as an error. For example, 404 or 500
                // shows the alert, while 200 or 204 takes the success branch.
                if (response.code() >= 400 && response.code() < 599){
                    //Error
                    Utils.showAlert("Erro.", "Erro ao criar categoria.", CategoriesActivity.this);
                } else {
                    // The new category is not added locally. The vehicle's categories are
                    // requested from the server again instead.
                    RetrofitManager.getVehicleCategories(vehicle, CategoriesActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.showAlert("Erro.", "Erro ao criar categoria.", CategoriesActivity.this);
            }
        });
    }

    public void callDelete(final Category category){
        // The vehicle is read when the delete starts and is captured as final. The callback then
        // edits that same object's list even if sVehicle changes before the response arrives.
        final Vehicle vehicle = VehicleMapActivity.sVehicle;
        if (RetrofitManager.service == null){
            RetrofitManager.service = RetrofitManager.getService();
        }

        RetrofitManager.service.deleteCategory("Basic " + User.email + ":" + User.password
                , vehicle.code, category.getCode()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() >= 400 && response.code() < 599){
                    // A 422 gets its own message, which says products are still linked to the
                    // category.
                    if (response.code() == 422){
                        Utils.showAlert("Erro", "Não foi possível deletar a categoria pois existem produtos vinculados. " +
                                "Remova os produtos vinculados e tente novamente.", CategoriesActivity.this);
                    } else {
                        Utils.showAlert("Erro", "Erro ao deletar categoria.", CategoriesActivity.this);

                    }
                } else {
                    // The loop matches by code, not by object identity, because the category
                    // passed in may be a different instance from the one stored on the vehicle.
                    // For example, deleting a category with code 7 removes the list entry whose
                    // code is 7.
                    Category toRemove = null;
                    for (Category catAtual : vehicle.getCategories()) {
                        if (category.getCode() == catAtual.getCode()) {
                            toRemove = catAtual;
                            break;
                        }
                    }
                    if (toRemove != null){
                        vehicle.getCategories().remove(toRemove);
                    }
                    // The list is rebuilt even if no entry matched.
                    refreshList();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A request that never gets a response shows the error_delete string resource
                // instead of a fixed text.
                Utils.showAlert("Erro", getString(R.string.error_delete), CategoriesActivity.this);
            }
        });
    }
}
