/*
 * Carries paging metadata from JSON and is Parcelable, so it can be written to and rebuilt from an
 * Android Parcel. writeToParcel writes five Longs, then an Int presence flag and, if the flag is
 * set, the link. The Parcel constructor reads them back in exactly that order, so both must change
 * together.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ApiPagination(
        @SerializedName("total") val total: Long = 0,
        @SerializedName("count") val count: Long = 0,
        @SerializedName("per_page") val perPage: Long = 0,
        @SerializedName("current_page") val currentPage: Long = 0,
        @SerializedName("total_pages") val totalPages: Long = 0,
        @SerializedName("links") val links: ApiLink? = null
    ) : Parcelable {

    class Creator : Parcelable.Creator<ApiPagination> {
        override fun createFromParcel(source: Parcel): ApiPagination = ApiPagination(source)
        override fun newArray(size: Int): Array<ApiPagination?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ApiPagination> = Creator()
    }

    constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readInt().run ApiPagination@{
                // Any nonzero flag means an ApiLink follows, while 0 means links was null when
                // written.
                if (this != 0) {
                    ApiLink.CREATOR.createFromParcel(source)
                } else {
                    null
                }
            }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(total)
            writeLong(count)
            writeLong(perPage)
            writeLong(currentPage)
            writeLong(totalPages)
            // presence flag, followed by the link itself when present
            if (links != null) {
                writeInt(1)
                links.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
        }
    }
}
