/*
 * Shows each speciality from RetrofitManager.specialityList as a checkable list and stores the
 * checked positions in User. onResume builds the adapter once from the stored selection. The menu
 * can replace the whole selection with all or none. onBackPressed writes the checks back and
 * refuses to leave while none is chosen.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import elsalor.autotrac.mobile.elsalor.adapters.EspecialidadeAdapter;
import elsalor.autotrac.mobile.elsalor.model.Speciality;
import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.util.Utils;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

public class EspecialidadesActivity extends AppCompatActivity {

    RecyclerView mListView;
    private EspecialidadeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_especialidades);

        // Inicializa Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Built on the first resume from the stored User selection; later resumes keep the
        // toggles not saved yet.
        if (mAdapter != null) return;
        // Selections are stored as list positions, not codes: a stored [0, 2] with three
        // specialities gives checks {true, false, true}, so specialityList must keep the order it
        // had when the selection was stored.
        mListView = (RecyclerView) findViewById(R.id.list);

        String[] especialidades = new String[RetrofitManager.specialityList.size()];
        boolean[] selection = new boolean[especialidades.length];
        int index = 0;
        Integer[] selectionArray = User.getSpecialitiesSelected();
        for(Speciality s : RetrofitManager.specialityList) {

            especialidades[index] = s.getDescription();

            boolean selected = false;

            // Linear scan of the stored positions for each speciality.
            for(int i = 0; i < selectionArray.length; i++) {
                if(index == selectionArray[i]) {
                    selected = true;
                    break;
                }
            }

            selection[index] = selected;
            
            index++;
        }

        mAdapter = new EspecialidadeAdapter(especialidades, selection, this);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);

        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onBackPressed() {
        // The selection is written to User and RESULT_OK is set before the empty check, so an
        // empty selection is stored even when leaving is refused.
        setSelectionResult();

        if(User.getSpecialitiesSelected().length == 0) {
            Utils.showAlert(getString(R.string.atencao), getString(R.string.error_especialidade), EspecialidadesActivity.this);
            return;
        }

        // volta
        super.onBackPressed();
    }

    /**
     * Inverse of the mapping in onResume: checks {true, false, true} become positions [0, 2].
     */
    private void setSelectionResult() {
        boolean[] b = mAdapter.getSelectionList();
        List<Integer> selections = new ArrayList<>();
        for (int i = 0; i < b.length; i++) {
            if(b[i]) {
                selections.add(i);
            }
        }
        Integer[] selectionArray = selections.toArray(new Integer[selections.size()]);
        User.setSpecialitiesSelected(selectionArray);
        setResult(Activity.RESULT_OK);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.especialidades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home goes through onBackPressed, so the empty-selection check applies; the method then
        // carries on through the remaining checks and super.
        if(id == android.R.id.home) {
            onBackPressed();
        }

        if(id == R.id.all) {

            // A new array of the same length replaces the adapter's selection; a fresh boolean
            // array is all false, which is why the none case needs no loop.
            boolean[] allSelected = new boolean[mAdapter.getSelectionList().length];

            for (int i = 0; i < allSelected.length; i++) {
                allSelected[i] = true;
            }

            mAdapter.setSelectionList(allSelected);
            mAdapter.notifyDataSetChanged();
        }

        if(id == R.id.none) {
            boolean[] noneSelected = new boolean[mAdapter.getSelectionList().length];

            mAdapter.setSelectionList(noneSelected);
            mAdapter.notifyDataSetChanged();

        }

        // The add item opens a list dialog whose callback only dismisses it; choosing an entry
        // changes no selection.
        if(id == R.id.add) {
            String[] items = {"Marcar Todos","Desmarcar Todos", "Cancelar"};
            new MaterialDialog.Builder(this)
                    .items(items)
                    .contentGravity(GravityEnum.CENTER)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            dialog.dismiss();
                        }
                    })
                    .positiveText("Cancelar")
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

}
