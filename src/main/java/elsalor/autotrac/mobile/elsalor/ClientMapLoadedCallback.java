/*
 * Waits for the Google map to finish loading, then calls moveCameraToBounds on the given
 * ClientMapActivity with bounds fixed when the callback was created.
 */
package elsalor.autotrac.mobile.elsalor;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

final class ClientMapLoadedCallback implements GoogleMap.OnMapLoadedCallback {

    private final ClientMapActivity activity;

    /**
     * Final and set only in the constructor, so each onMapLoaded call passes this same bounds
     * object.
     */
    private final LatLngBounds bounds;

    private final void handleLoaded() {
        activity.moveCameraToBounds(bounds);
    }

    public ClientMapLoadedCallback(ClientMapActivity activity, LatLngBounds bounds) {
        this.activity = activity;
        this.bounds = bounds;
    }

    @Override
    public final void onMapLoaded() {
        handleLoaded();
    }
}
