// Stand-in for Google Play services' Marker (not served here; the real one needs the Play services
// app). A marker as GoogleMap added it: its options, and the map-side actions (remove, info window)
// that the map implements.
package com.google.android.gms.maps.model;

public abstract class Marker {
    protected final LatLng position;
    protected final String title;
    protected final int iconResource;
    protected final float anchorU, anchorV;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        iconResource = options.icon == null ? 0 : options.icon.resourceId;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
