package elsalor.autotrac.mobile.elsalor;

import android.view.View;

/**
 * Second ClientMapActivity click listener; it calls handler lambda$1 and its sibling calls
 * lambda$0.
 */
final class ClientMapSecondClickListener implements View.OnClickListener {

    private final Object activity;

    private final void handleClick(View view) {
        ((ClientMapActivity) activity)._lambda$_elsalor_autotrac_mobile_elsalor_ClientMapActivity_lambda$1(view);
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
