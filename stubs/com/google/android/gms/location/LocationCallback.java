// Stand-in for Google Play services' LocationCallback (no Play services under Robolectric)
package com.google.android.gms.location;

/** Receives location updates from FusedLocationProviderClient.requestLocationUpdates. */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
