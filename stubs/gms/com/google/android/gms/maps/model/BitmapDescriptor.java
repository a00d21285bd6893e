// Stand-in for Google Play services' BitmapDescriptor (not served here; the real one needs the Play
// services app). The image of a marker: the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
