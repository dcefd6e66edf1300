/*
 * Gson model of one photo's size variants, made Parcelable so it can travel in Intents and
 * Bundles.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The sizes a photo is served in.
 */
data class ApiUrl(
    @SerializedName("thumb") val thumb: String? = null,
    @SerializedName("medium") val medium: String? = null,
    @SerializedName("large") val large: String? = null
) : Parcelable {
    /**
     * Writes thumb, medium, then large. createFromParcel reads the same three strings in the same
     * order, so the two must stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumb)
        parcel.writeString(medium)
        parcel.writeString(large)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ApiUrl> {
        override fun createFromParcel(parcel: Parcel) =
            ApiUrl(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ApiUrl?> = arrayOfNulls(size)
    }
}
