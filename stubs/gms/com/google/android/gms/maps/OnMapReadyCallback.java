// Stand-in for Google Play services' OnMapReadyCallback (not served here; the real one needs the Play
// services app). Told by SupportMapFragment.getMapAsync when its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
