// Stand-in for Google Play services' Projection (no Play services under Robolectric)
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator snapshot of one camera position on a view of a given size: at zoom z the world is
 * 256 * density * 2^z pixels wide, and the camera target sits in the middle of the view. Tilt and
 * bearing are not drawn.
 */
public final class Projection {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        worldSize = worldSize(camera.zoom, density);
        centerX = x(camera.target.longitude) * worldSize;
        centerY = y(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * worldSize - centerX;
        // The copy of the world nearest to the camera is the one on screen.
        dx -= Math.rint(dx / worldSize) * worldSize;
        double dy = y(location.latitude) * worldSize - centerY;
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(dy + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, height);
        LatLng nearRight = at(width, height);
        LatLng farLeft = at(0, 0);
        LatLng farRight = at(width, 0);
        LatLngBounds bounds = width >= worldSize
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farLeft.latitude, Math.nextDown(180.0)))
                : new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude), new LatLng(farRight.latitude, farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private LatLng at(double screenX, double screenY) {
        double worldX = centerX + screenX - width / 2.0;
        double worldY = centerY + screenY - height / 2.0;
        return new LatLng(latitude(worldY / worldSize), worldX / worldSize * 360.0 - 180.0);
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Fraction of the world's width, 0 at 180° W. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Fraction of the world's height, 0 at the top (about 85.05° N). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0.0, Math.min(1.0, y));
    }

    static double latitude(double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }
}
