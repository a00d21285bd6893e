// Stand-in for Google Play services' LatLng (not served here; the real one needs the Play services
// app). A point on the earth in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; Play services clamps latitude to ±90 and wraps longitude into
        // −180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
