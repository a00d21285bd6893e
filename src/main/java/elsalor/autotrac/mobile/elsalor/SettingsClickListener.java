package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

/**
 * Dialog click listener that hands the dialog and the pressed button index to a SettingsActivity
 * handler.
 */
final class SettingsClickListener implements DialogInterface.OnClickListener {

    private final Object activity;

    private final void handleClick(DialogInterface dialog, int which) {
        ((SettingsActivity) activity).onLogoutConfirmed(dialog, which);
    }

    /**
     * Must be a SettingsActivity; the cast is deferred until a dialog button is clicked.
     */
    public SettingsClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
