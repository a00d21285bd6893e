package elsalor.autotrac.mobile.elsalor;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * List-selection callback that forwards dialog, view, index and text unchanged to a
 * CadastroEditActivity handler.
 */
final class CadastroEditListCallback implements MaterialDialog.ListCallback {

    private final Object activity;

    private final void handleSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
        ((CadastroEditActivity) activity).onSpecialitySelected(dialog, view, index, text);
    }

    /**
     * The argument must be a CadastroEditActivity; a wrong type shows up as ClassCastException
     * only when an item is picked.
     */
    public CadastroEditListCallback(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
        handleSelection(dialog, view, index, text);
    }
}
