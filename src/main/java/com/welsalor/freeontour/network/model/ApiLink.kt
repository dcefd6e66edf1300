/*
 * Parcelable holder for the "next" link string, so it can be passed between Android components.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApiLink(
    @SerializedName("next")
    val next: String
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(next)
    }

    companion object CREATOR: Parcelable.Creator<ApiLink> {
        override fun createFromParcel(parcel: Parcel): ApiLink {
            // readString yields null when no string was written, and the !! then throws instead of
            // building a link with a null next.
            return ApiLink(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ApiLink?> {
            return arrayOfNulls(size)
        }
    }
}
