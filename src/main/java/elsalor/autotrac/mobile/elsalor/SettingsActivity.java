/*
 * Shows the settings screen, whose click handler asks whether to sign out. On SIM it clears the
 * credentials in User and the kept truck list, then starts the login screen afresh.
 */
package elsalor.autotrac.mobile.elsalor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import elsalor.autotrac.mobile.elsalor.model.User;
import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void onClick(View view) {
        new AlertDialog.Builder(this)
                .setMessage("Tem certeza que deseja sair?")
                .setPositiveButton("SIM", new SettingsClickListener(this))
                .setNegativeButton("NÃO", null)
                .show();
    }

    void onLogoutConfirmed(DialogInterface dialog, int which) {
        User.email = null;
        User.password = null;
        RetrofitManager.vehicleList = null;
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back cannot
        // return to screens opened with the old credentials.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
