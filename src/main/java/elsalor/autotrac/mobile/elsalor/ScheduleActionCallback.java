package elsalor.autotrac.mobile.elsalor;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button callback that passes the dialog and the pressed DialogAction to a ScheduleActivity
 * handler, which decides by button.
 */
final class ScheduleActionCallback implements MaterialDialog.SingleButtonCallback {

    private final Object activity;

    private final void handleClick(MaterialDialog dialog, DialogAction which) {
        ((ScheduleActivity) activity).onClearConfirmed(dialog, which);
    }

    /**
     * The argument must be a ScheduleActivity; the cast runs on each button press, not at
     * construction.
     */
    public ScheduleActionCallback(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        this.handleClick(dialog, which);
    }
}
