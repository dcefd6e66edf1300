/*
 * Parcelable wrapper around pagination metadata that stores the ApiPagination fields inline in the
 * same parcel.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApiMeta(
    @SerializedName("pagination")
    val pagination: ApiPagination
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        // The ApiPagination fields go straight into this parcel rather than as a nested
        // Parcelable. createFromParcel must therefore read them with ApiPagination.CREATOR at the
        // same position.
        pagination.writeToParcel(parcel, 0)
    }

    companion object CREATOR: Parcelable.Creator<ApiMeta> {
        override fun createFromParcel(parcel: Parcel): ApiMeta {
            return ApiMeta(ApiPagination.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ApiMeta?> {
            return arrayOfNulls(size)
        }
    }
}
