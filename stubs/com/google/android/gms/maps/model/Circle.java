// Stand-in for Google Play services' Circle (no Play services under Robolectric)
package com.google.android.gms.maps.model;

/** A circle on a GoogleMap; made by GoogleMap.addCircle. */
public final class Circle {
    private final double radius;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        if (options.getCenter() == null) throw new NullPointerException("center must not be null.");
        radius = options.getRadius();
    }

    public double getRadius() {
        return radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
