/*
 * Brand list read by Gson and written to a Parcel as a count followed by each ApiBrand in turn;
 * createFromParcel reads the count back and rebuilds that many brands.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ApiBrands(@SerializedName("brands") val brands: List<ApiBrand>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {


        parcel.writeInt(brands.size)

        for (brand in brands){

            brand.writeToParcel(parcel , 0)

        }

    }


    companion object CREATOR : Parcelable.Creator<ApiBrands> {
        override fun createFromParcel(parcel: Parcel): ApiBrands {

            var size = parcel.readInt()

            val brands = mutableListOf<ApiBrand>()

            // Counts down from the written size, so a size of 3 reads three brands; an empty list
            // writes 0 and reads back as empty.
            while (size != 0){

                brands.add(ApiBrand.createFromParcel(parcel))

                size--
            }

            return ApiBrands(brands)
        }

        override fun newArray(size: Int): Array<ApiBrands?> {
            return arrayOfNulls(size)
        }
    }

}
