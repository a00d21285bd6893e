/*
 * Forwards each item chosen in a MaterialDialog list to onSpecialitySelected on the
 * CadastroEditActivity it was built with, passing the dialog, row view, index and text unchanged.
 */
package elsalor.autotrac.mobile.elsalor;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class CadastroEditListCallback implements MaterialDialog.ListCallback {

    /**
     * Set once in the constructor; every selection made through this callback goes to this same
     * activity.
     */
    private final CadastroEditActivity activity;

    private final void handleSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
        activity.onSpecialitySelected(dialog, view, index, text);
    }

    public CadastroEditListCallback(CadastroEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
        handleSelection(dialog, view, index, text);
    }
}
