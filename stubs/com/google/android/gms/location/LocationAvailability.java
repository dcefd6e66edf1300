// Stand-in for Google Play services' LocationAvailability (no Play services under Robolectric)
package com.google.android.gms.location;

/** Whether location updates can currently be delivered. */
public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
