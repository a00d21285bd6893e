// Stand-in for Google Play services' Api (not served here; the real one needs the Play services app).
// The token of a service that GoogleApiClient.Builder.addApi takes (LocationServices.API is one).
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the real Api<O>.
 */
public final class Api {
}
