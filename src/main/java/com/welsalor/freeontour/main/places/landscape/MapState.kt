/*
 * Holds a map camera position (latitude, longitude, zoom), an optional opened item id and a
 * camping flag, and moves them through an Android Parcel. writeToParcel and createFromParcel must
 * keep the same field order, because the reader takes values back in sequence.
 */
package com.welsalor.freeontour.main.places.landscape

import android.os.Parcel
import android.os.Parcelable

class MapState(
        val lat: Double = 0.0,
        val lng: Double = 0.0,
        val zoom: Float = 0f,
        val openedItemId: Int? = null,
        var isCamping: Boolean = true
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeFloat(zoom)
        // A null id is written as a single 0, and a present id as 1 followed by the id. For
        // example, 42 is written as 1, 42, and null is written as 0.
        parcel.writeInt(openedItemId?.also { parcel.writeInt(1) } ?: 0)
        parcel.writeInt(if (isCamping) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MapState> {
        override fun createFromParcel(parcel: Parcel): MapState {
            return MapState(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readFloat(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<MapState?> {
            return arrayOfNulls(size)
        }
    }
}
