/*
 * Holds the category flags that the list screen broadcasts, and implements Parcelable by hand so
 * the filter can travel as an Intent extra.
 */
package com.welsalor.freeontour.main.routes.waypoint.add.categories

import android.os.Parcel
import android.os.Parcelable

/**
 * These are var fields so the fragment can change one instance in place. Being a data class,
 * instances are equal when all six flags match.
 */
data class WaypointFilter(var addresses: Boolean,
                          var campings: Boolean,
                          var pitches : Boolean,
                          var partners: Boolean,
                          var favo: Boolean,
                          var all: Boolean) : Parcelable{

    /**
     * Writes each flag as 1 or 0 in constructor order. createFromParcel reads them back in the
     * same order, so reordering one side without the other would mix up the flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (addresses) 1 else 0)
        parcel.writeInt(if (campings) 1 else 0)
        parcel.writeInt(if (pitches) 1 else 0)
        parcel.writeInt(if (partners) 1 else 0)
        parcel.writeInt(if (favo) 1 else 0)
        parcel.writeInt(if (all) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WaypointFilter> {
        override fun createFromParcel(parcel: Parcel): WaypointFilter {
            return WaypointFilter(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<WaypointFilter?> {
            return arrayOfNulls(size)
        }
    }
}
