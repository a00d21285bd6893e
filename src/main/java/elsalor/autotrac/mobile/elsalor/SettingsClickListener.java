/*
 * Dialog click listener that forwards the dialog and the pressed button index to onLogoutConfirmed
 * on the SettingsActivity given at construction.
 */
package elsalor.autotrac.mobile.elsalor;

import android.content.DialogInterface;

final class SettingsClickListener implements DialogInterface.OnClickListener {

    private final SettingsActivity activity;

    private final void handleClick(DialogInterface dialog, int which) {
        activity.onLogoutConfirmed(dialog, which);
    }

    public SettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handleClick(dialog, which);
    }
}
