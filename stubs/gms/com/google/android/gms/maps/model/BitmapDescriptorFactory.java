// Stand-in for Google Play services' BitmapDescriptorFactory (not served here; the real one needs the
// Play services app). Makes a marker image from a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works before any map is made, unlike Play services, which throws until maps are initialised.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
