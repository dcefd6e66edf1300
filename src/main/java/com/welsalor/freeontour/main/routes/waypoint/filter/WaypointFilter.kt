/*
 * Holds four on/off flags for which kinds of waypoint to show, and lets them travel inside a
 * Bundle or Intent by writing each flag as an int, 1 for true and 0 for false.
 */
package com.welsalor.freeontour.main.routes.waypoint.filter

import android.os.Parcel
import android.os.Parcelable

data class WaypointFilter(
    var addresses: Boolean,
    var campings: Boolean,
    var pitches: Boolean,
    var partners: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (addresses) 1 else 0)
        parcel.writeInt(if (campings) 1 else 0)
        parcel.writeInt(if (pitches) 1 else 0)
        parcel.writeInt(if (partners) 1 else 0)
    }

    class Creator : Parcelable.Creator<WaypointFilter> {
        override fun createFromParcel(parcel: Parcel): WaypointFilter {
            // Reads must follow the same order as writeToParcel: addresses, campings, pitches,
            // partners; any nonzero int counts as true.
            return WaypointFilter(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<WaypointFilter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaypointFilter> = Creator()
    }

}
