// Stand-in for Google Play services' CameraUpdateFactory (no Play services under Robolectric)
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((camera, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(target, zoom, camera.tilt, camera.bearing));
    }

    /**
     * Centres the bounds and takes the highest zoom at which they fit inside the view less the
     * padding on each side. Throws while the map view has no size yet, as the real map does.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((camera, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) east += 1.0;
            double top = Projection.y(bounds.northeast.latitude);
            double bottom = Projection.y(bounds.southwest.latitude);
            double zoomX = log2(Math.max(1, width - 2 * padding) / ((east - west) * Projection.worldSize(0, density)));
            double zoomY = log2(Math.max(1, height - 2 * padding) / ((bottom - top) * Projection.worldSize(0, density)));
            LatLng center = new LatLng(Projection.latitude((top + bottom) / 2), (west + east) / 2 * 360.0 - 180.0);
            // Rounded down to a float so that the bounds' edges stay inside the view.
            double zoom = Math.min(zoomX, zoomY);
            float rounded = (float) zoom;
            return new CameraPosition(center, rounded > zoom ? Math.nextDown(rounded) : rounded, 0f, 0f);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
