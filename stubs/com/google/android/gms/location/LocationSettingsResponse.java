// Stand-in for Google Play services' LocationSettingsResponse (no Play services under Robolectric)
package com.google.android.gms.location;

/** The answer of a satisfied settings check; the app reads nothing from it. */
public class LocationSettingsResponse {
}
