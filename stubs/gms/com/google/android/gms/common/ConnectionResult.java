// Stand-in for Google Play services' ConnectionResult (not served here; the real one needs the Play
// services app). Only the type the app's OnConnectionFailedListener names: this stand-in's
// GoogleApiClient never fails to connect, so none is ever made.
package com.google.android.gms.common;

/**
 * Carries no error code here, unlike the real class.
 */
public final class ConnectionResult {
}
