/*
 * Click listener that passes the clicked view to showFilterView on the ClientMapActivity given at
 * construction, keeping no other state.
 */
package elsalor.autotrac.mobile.elsalor;

import android.view.View;

final class ClientMapFirstClickListener implements View.OnClickListener {

    private final ClientMapActivity activity;

    private final void handleClick(View view) {
        activity.showFilterView(view);
    }

    public ClientMapFirstClickListener(ClientMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
