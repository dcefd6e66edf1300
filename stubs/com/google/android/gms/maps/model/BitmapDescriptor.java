// Stand-in for Google Play services' BitmapDescriptor (no Play services under Robolectric)
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: the bitmap it was made from, or none for the default pin. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image, or null for the default marker; lets a test tell marker icons apart. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
