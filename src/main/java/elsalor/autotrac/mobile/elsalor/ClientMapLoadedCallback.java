package elsalor.autotrac.mobile.elsalor;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Captures the bounds at creation so the ClientMapActivity handler gets them once the map has
 * finished loading.
 */
final class ClientMapLoadedCallback implements GoogleMap.OnMapLoadedCallback {

    private final Object activity;

    private final Object bounds;

    private final void handleLoaded() {
        ((ClientMapActivity) activity).moveCameraToBounds((LatLngBounds) bounds);
    }

    /**
     * The activity must be a ClientMapActivity and the bounds a LatLngBounds; both casts run only
     * inside onMapLoaded.
     */
    public ClientMapLoadedCallback(Object activity, Object bounds) {
        this.activity = activity;
        this.bounds = bounds;
    }

    @Override
    public final void onMapLoaded() {
        handleLoaded();
    }
}
