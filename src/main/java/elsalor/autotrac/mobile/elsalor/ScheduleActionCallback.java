/*
 * MaterialDialog button callback that forwards the dialog and the DialogAction that fired to
 * onClearConfirmed on the ScheduleActivity given at construction; the caller decides which button
 * it is attached to.
 */
package elsalor.autotrac.mobile.elsalor;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ScheduleActionCallback implements MaterialDialog.SingleButtonCallback {

    private final ScheduleActivity activity;

    private final void handleClick(MaterialDialog dialog, DialogAction which) {
        activity.onClearConfirmed(dialog, which);
    }

    public ScheduleActionCallback(ScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        this.handleClick(dialog, which);
    }
}
