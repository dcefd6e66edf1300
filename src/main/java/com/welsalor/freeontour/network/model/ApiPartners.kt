/*
 * Wraps the API's partner list and makes it Parcelable by writing a count and then each partner in
 * turn, which CREATOR reads back in the same order.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.welsalor.freeontour.base.AbsBaseApi
import com.google.gson.annotations.SerializedName

data class ApiPartners(
    @SerializedName("partners")
    val partners: List<ApiPartner>
) : AbsBaseApi(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many partner records to read; two
        // partners write 2 and then two records.
        parcel.writeInt(partners.size)
        partners.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApiPartners> {
        override fun createFromParcel(parcel: Parcel): ApiPartners {
            val partnersCount = parcel.readInt()
            val partners = mutableListOf<ApiPartner>()
            // A count of zero skips the loop and gives an empty list.
            for (i in 0 until partnersCount) {
                partners.add(ApiPartner.CREATOR.createFromParcel(parcel))
            }
            return ApiPartners(partners)
        }

        override fun newArray(size: Int): Array<ApiPartners?> {
            return arrayOfNulls(size)
        }
    }
}
