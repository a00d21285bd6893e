package elsalor.autotrac.mobile.elsalor;

import android.view.View;

/**
 * Click listener that forwards to the first ClientMapActivity click handler; the stored reference
 * keeps that activity reachable.
 */
final class ClientMapFirstClickListener implements View.OnClickListener {

    private final Object activity;

    private final void handleClick(View view) {
        ((ClientMapActivity) activity).showFilterView(view);
    }

    /**
     * Must be a ClientMapActivity, since the cast happens only on click, not here.
     */
    public ClientMapFirstClickListener(Object activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
