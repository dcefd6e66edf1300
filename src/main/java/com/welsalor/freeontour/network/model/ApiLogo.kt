/*
 * Parcelable holder for the small, medium and large logo strings read by Gson.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApiLogo (
    @SerializedName("small")
    val small: String,
    @SerializedName("medium")
    val medium: String,
    @SerializedName("large")
    val large: String
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The strings are written in declaration order. createFromParcel reads them back positionally,
     * so reordering either side would silently swap the sizes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(small)
        writeString(medium)
        writeString(large)
    }

    companion object CREATOR: Parcelable.Creator<ApiLogo> {
        override fun createFromParcel(parcel: Parcel): ApiLogo {
            // Arguments are evaluated left to right, matching the write order small, medium,
            // large. A missing string makes !! throw.
            return ApiLogo(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ApiLogo?> {
            return arrayOfNulls(size)
        }
    }
}
