// Stand-in for Google Play services' CircleOptions (no Play services under Robolectric)
package com.google.android.gms.maps.model;

/** What GoogleMap.addCircle draws: a centre and a radius in metres. */
public final class CircleOptions {
    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
