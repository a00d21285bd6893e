package elsalor.autotrac.mobile.elsalor;

import android.view.View;

/**
 * Second ClientMapActivity click listener; it opens the specialities screen and its sibling
 * opens the filter panel.
 */
final class ClientMapSecondClickListener implements View.OnClickListener {

    private final Object activity;

    private final void handleClick(View view) {
        ((ClientMapActivity) activity).openSpecialitiesActivity(view);
    }

    /**
     * Must be a ClientMapActivity; the cast happens on each click.
     */
    public ClientMapSecondClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
