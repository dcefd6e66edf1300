// Stand-in for Google Play services' RoundCap (no Play services under Robolectric)
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
