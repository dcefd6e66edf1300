// Stand-in for Google Play services' CameraUpdate (no Play services under Robolectric)
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change made by CameraUpdateFactory, applied by GoogleMap to its camera and view size. */
public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    /** The new camera, its zoom kept within the map's zoom range. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        CameraPosition next = move.apply(current, width, height, density);
        float zoom = Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, next.zoom));
        return new CameraPosition(next.target, zoom, next.tilt, next.bearing);
    }
}
