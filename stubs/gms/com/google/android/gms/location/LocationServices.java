// Stand-in for Google Play services' LocationServices (not served here; the real one needs the Play
// services app). API is the token for GoogleApiClient.Builder.addApi; FusedLocationApi answers the
// device's last known location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
