/*
 * Brand model filled by Gson from JSON and made Parcelable by hand so it can be passed in a
 * Parcel. writeToParcel and createFromParcel must handle id, slug, name, the optional logos and
 * priority in the same order, or each value is read from the wrong position.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ApiBrand(@SerializedName("id") val id: Int,
                    @SerializedName("slug") val slug: String,
                    @SerializedName("name") val name: String,
                    @SerializedName("logos") val logos: ApiLogo?,
                    @SerializedName("priority") val priority: Int) : Parcelable{

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(slug)
        parcel.writeString(name)

        // Presence flag for the optional logos, followed by the logos themselves
        if (logos != null) {
            parcel.writeInt(1)
            logos.writeToParcel(parcel , 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeInt(priority)
    }

    companion object CREATOR : Parcelable.Creator<ApiBrand> {
        override fun createFromParcel(parcel: Parcel): ApiBrand {

            // Kotlin evaluates the arguments left to right, so the reads follow the write order; a
            // zero flag skips ApiLogo and gives null logos.
            return ApiBrand(parcel.readInt() , parcel.readString()!!  , parcel.readString()!! , if (parcel.readInt() != 0) ApiLogo.CREATOR.createFromParcel(parcel) else null ,  parcel.readInt())

        }

        override fun newArray(size: Int): Array<ApiBrand?> {
            return arrayOfNulls(size)
        }
    }

}
