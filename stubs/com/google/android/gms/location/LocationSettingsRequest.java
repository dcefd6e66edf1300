// Stand-in for Google Play services' LocationSettingsRequest (no Play services under Robolectric)
package com.google.android.gms.location;

/** A settings check; SettingsClient only asks whether location is on, whatever the requests. */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
