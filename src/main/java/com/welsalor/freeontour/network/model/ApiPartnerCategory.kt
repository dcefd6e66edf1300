package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Represents a category of partners in the Free on Tour program.
 * Partners are organized into categories, which can be hierarchical.
 * @param id Unique identifier for the category.
 * @param parentId Unique identifier for the parent category, if any.
 * @param name Name of the category.
 * @param description Description of the category.
 * @param photo Photo associated with the category.
 */
data class ApiPartnerCategory(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("parent_id")
    val parentId: Int? = null,
    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String? = "",
    @SerializedName("photo")
    val photo: ApiPhoto? = null
) : Parcelable {

    /**
     * Returns the content description of the [ApiPartnerCategory].
     * @return An integer specifying the kinds of special objects contained in this instance's marshaled representation, or 0 if none are present.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the [ApiPartnerCategory] to a [Parcel].
     * @param parcel [Parcel] to which the [ApiPartnerCategory] should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // A nullable Int is written as a presence flag followed by the value. With flag 0, no
        // value follows, and the reader must check the flag before reading.
        if (parentId != null) {
            parcel.writeInt(1)
            parcel.writeInt(parentId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(description)
        // The photo is written inline with no class name, so after seeing flag 1 the reader must
        // call ApiPhoto.CREATOR itself, in this same position.
        if (photo != null) {
            parcel.writeInt(1)
            photo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<ApiPartnerCategory> {
        /**
         * Creates an [ApiPartnerCategory] instance from a [Parcel].
         * @param parcel [Parcel] containing the data to be read.
         */
        override fun createFromParcel(parcel: Parcel): ApiPartnerCategory {
            // Arguments are positional and evaluated left to right, matching the write order.
            // Description comes back null if null was written, because its "" default applies only
            // when the argument is omitted.
            return ApiPartnerCategory(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ApiPhoto.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Creates an array of [ApiPartnerCategory] instances with the given [size].
         * @param size The size of the array to be created.
         */
        override fun newArray(size: Int): Array<ApiPartnerCategory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiPartnerCategory> = Creator()
    }
}
