// Stand-in for the Google Places SDK: a place's coordinates and address components.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    /**
     * Five fields only; the SDK's Place.Field names many more.
     */
    public enum Field { ADDRESS, ADDRESS_COMPONENTS, ID, LAT_LNG, NAME }

    private final String id;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String id, LatLng latLng, AddressComponents addressComponents) {
        this.id = id;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getId() { return id; }

    public LatLng getLatLng() { return latLng; }

    public AddressComponents getAddressComponents() { return addressComponents; }
}
