/*
 * A photo record from the API, with defaults for fields missing from JSON, parcelled field by
 * field; createFromParcel reads the same sequence and uses an int flag to tell whether a urls
 * block follows.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ApiPhoto(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("urls") val urls: ApiUrl? = null,
    @SerializedName("filename") val filename: String = "",
    @SerializedName("user_id") val userId: Long = 0,
    @SerializedName("order_id") val orderId: Long = 0
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the constructor argument order in createFromParcel, or values
        // land in the wrong properties.
        parcel.writeLong(id)
        parcel.writeString(title)
        // presence flag for the optional urls
        if (urls != null) {
            parcel.writeInt(1)
            urls.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(filename)
        parcel.writeLong(userId)
        parcel.writeLong(orderId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ApiPhoto> {
        override fun createFromParcel(parcel: Parcel): ApiPhoto {
            return ApiPhoto(
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) ApiUrl.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ApiPhoto?> {
            return arrayOfNulls(size)
        }
    }

}
