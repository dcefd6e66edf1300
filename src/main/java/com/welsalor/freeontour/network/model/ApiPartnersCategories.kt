/*
 * Holds partner categories plus response metadata and parcels them as a count, then each category,
 * then the meta block; createFromParcel must read them in exactly that order.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ApiPartnersCategories(
    @SerializedName("categories")
    val categories: List<ApiPartnerCategory>,
    @SerializedName("meta")
    val meta: ApiMeta
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categories.size)
        categories.forEach { it.writeToParcel(parcel, 0) }
        // meta is written after all categories, so reading it before the loop ends would misalign
        // every later value.
        meta.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApiPartnersCategories> {
        override fun createFromParcel(parcel: Parcel): ApiPartnersCategories {
            val categoryCount = parcel.readInt()
            val categories = mutableListOf<ApiPartnerCategory>()
            for (i in 0 until categoryCount) {
                categories.add(ApiPartnerCategory.CREATOR.createFromParcel(parcel))
            }
            // This read happens only after the loop has consumed categoryCount category records,
            // which matches the write order.
            val meta = ApiMeta.CREATOR.createFromParcel(parcel)
            return ApiPartnersCategories(categories, meta)
        }

        override fun newArray(size: Int): Array<ApiPartnersCategories?> {
            return arrayOfNulls(size)
        }
    }
}
