package elsalor.autotrac.mobile.elsalor;

import android.view.View;

/**
 * Second ClientMapActivity click listener; it opens the specialities screen and its sibling
 * opens the filter panel.
 */
final class ClientMapSecondClickListener implements View.OnClickListener {

    private final ClientMapActivity activity;

    private final void handleClick(View view) {
        activity.openSpecialitiesActivity(view);
    }

    public ClientMapSecondClickListener(ClientMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
