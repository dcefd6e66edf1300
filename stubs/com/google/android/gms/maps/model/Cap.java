// Stand-in for Google Play services' Cap (no Play services under Robolectric)
package com.google.android.gms.maps.model;

/** How a polyline ends; only named, as nothing is drawn. */
public class Cap {
    Cap() {
    }
}
