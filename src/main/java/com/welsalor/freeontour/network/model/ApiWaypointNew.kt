/*
 * Holds a new waypoint's fields under Gson JSON keys and lets it pass between Android components
 * as a Parcelable. A Parcel has no field names, so writeToParcel and Creator.createFromParcel must
 * handle the same fields in the same order. CREATOR hands the Creator to the platform. The two
 * partner flags have no SerializedName, so Gson uses their Kotlin names.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ApiWaypointNew(
    @SerializedName("route_id")
    val routeId: Long = 0,
    @SerializedName("order_id")
    val orderId: Long = 0,
    @SerializedName("object_id")
    val objectId: Long? = null,
    @SerializedName("object_type")
    var objectType: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("geo_lat")
    val geoLat: Double? = null,
    @SerializedName("geo_long")
    val geoLong: Double? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("place_id")
    val placeId: String? = null,
    val partnerOnline: Boolean = false,
    val campsiteIsPartner: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(routeId)
        parcel.writeLong(orderId)
        // Each nullable Long or Double is written as a presence flag and then, if the flag is 1,
        // the value. For example, objectId 7 writes 1 then 7, while null writes only 0. The reader
        // checks the flag before it reads a value.
        objectId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        // Strings are written directly because writeString accepts null and readString gives it
        // back.
        parcel.writeString(objectType)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(city)
        parcel.writeString(country)
        parcel.writeString(description)
        geoLat?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        geoLong?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(type)
        parcel.writeString(placeId)
        // Booleans are stored as the ints 1 or 0, and the reader counts any non-zero value as
        // true.
        parcel.writeInt(if (partnerOnline) 1 else 0)
        parcel.writeInt(if (campsiteIsPartner) 1 else 0)
    }

    class Creator : Parcelable.Creator<ApiWaypointNew> {
        override fun createFromParcel(`in`: Parcel): ApiWaypointNew {
            // The named arguments are evaluated in textual order, so this list must follow the
            // write order exactly.
            return ApiWaypointNew(
                routeId = `in`.readLong(),
                orderId = `in`.readLong(),
                objectId = if (`in`.readInt() != 0) `in`.readLong() else null,
                objectType = `in`.readString(),
                name = `in`.readString(),
                address = `in`.readString(),
                city = `in`.readString(),
                country = `in`.readString(),
                description = `in`.readString(),
                geoLat = if (`in`.readInt() != 0) `in`.readDouble() else null,
                geoLong = if (`in`.readInt() != 0) `in`.readDouble() else null,
                type = `in`.readString(),
                placeId = `in`.readString(),
                partnerOnline = `in`.readInt() != 0,
                campsiteIsPartner = `in`.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ApiWaypointNew?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable mechanism finds by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ApiWaypointNew> = Creator()
    }
}
