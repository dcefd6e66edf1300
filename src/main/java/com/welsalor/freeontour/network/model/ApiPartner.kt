package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Represents a partner object as returned by the API.
 * @property id Identifier of the partner.
 * @property externalId External identifier of the partner.
 * @property categoryId Identifier of the partner's category.
 * @property code Code of the partner.
 * @property name Name of the partner.
 * @property logo Logo of the partner.
 * @property description Description of the partner.
 * @property street Street name of the partner's address.
 * @property housenumber Housenumber of the partner's address.
 * @property postalcode Postal code of the partner's address.
 * @property city City of the partner's address.
 * @property address Address of the partner.
 * @property geoLat Latitude of the partner's address.
 * @property geoLong Longitude of the partner's address.
 * @property discount Discount offered by the partner.
 * @property discountDescription Description of the discount offered by the partner.
 * @property discountMinimum Minimum for the discount.
 * @property discountException Exceptions to the discount offered by the partner.
 * @property group Group identifier of the partner.
 * @property website Website of the partner.
 * @property online Indicates whether the partner is online or not.
 * @property createdAt When the partner object was created.
 * @property updatedAt When the partner object was last updated.
 * @property partnerUrl URL of the partner.
 * @property visible Indicates whether the partner is visible or not.
 */
data class ApiPartner(
    @SerializedName("id") val id: Long,
    @SerializedName("external_id") val externalId: Int,
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String,
    @SerializedName("logo") val logo: String?,
    @SerializedName("description") val description: String,
    @SerializedName("street") val street: String,
    @SerializedName("housenumber") val housenumber: String,
    @SerializedName("postalcode") val postalcode: String,
    @SerializedName("city") val city: String,
    @SerializedName("address") val address: String,
    @SerializedName("geo_lat") val geoLat: Double,
    @SerializedName("geo_long") val geoLong: Double,
    @SerializedName("discount") val discount: String,
    @SerializedName("discount_description") val discountDescription: String,
    @SerializedName("discount_minimum") val discountMinimum: String,
    @SerializedName("discount_exception") val discountException: String,
    @SerializedName("group") val group: Int,
    @SerializedName("website") val website: String,
    @SerializedName("online") val online: Boolean,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("partner_url") val partnerUrl: String?,
    @SerializedName("visible") val visible: Boolean
) : ApiObject(), Parcelable {

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation.
     * @return Always zero for [ApiPartner].
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the [ApiPartner] object to the specified [Parcel].
     * @param dest The [Parcel] to which this object is to be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in the same order createFromParcel reads them. Inserting, removing or
        // reordering one here without the same change there shifts every later read onto the wrong
        // bytes.
        with(dest) {
            writeLong(id)
            writeInt(externalId)
            writeInt(categoryId)
            writeString(code)
            writeString(name)
            // Only logo and partnerUrl are read back as nullable. Every other string is read with
            // !!, so a null written for one of them makes createFromParcel throw.
            writeString(logo)
            writeString(description)
            writeString(street)
            writeString(housenumber)
            writeString(postalcode)
            writeString(city)
            writeString(address)
            writeDouble(geoLat)
            writeDouble(geoLong)
            writeString(discount)
            writeString(discountDescription)
            writeString(discountMinimum)
            writeString(discountException)
            writeInt(group)
            writeString(website)
            // Booleans are stored as an int, 1 for true and 0 for false. The reader treats any
            // nonzero value as true.
            writeInt(if (online) 1 else 0)
            writeString(createdAt)
            writeString(updatedAt)
            writeString(partnerUrl)
            writeInt(if (visible) 1 else 0)
        }
    }

    /**
     * Creator for constructing instances of [ApiPartner] from a [Parcel].
     */
    class Creator : Parcelable.Creator<ApiPartner> {
        override fun createFromParcel(parcel: Parcel): ApiPartner {
            // Kotlin evaluates these named arguments top to bottom, so the listed order is the
            // read order and must mirror writeToParcel.
            return ApiPartner(
                id = parcel.readLong(),
                externalId = parcel.readInt(),
                categoryId = parcel.readInt(),
                code = parcel.readString()!!,
                name = parcel.readString()!!,
                logo = parcel.readString(),
                description = parcel.readString()!!,
                street = parcel.readString()!!,
                housenumber = parcel.readString()!!,
                postalcode = parcel.readString()!!,
                city = parcel.readString()!!,
                address = parcel.readString()!!,
                geoLat = parcel.readDouble(),
                geoLong = parcel.readDouble(),
                discount = parcel.readString()!!,
                discountDescription = parcel.readString()!!,
                discountMinimum = parcel.readString()!!,
                discountException = parcel.readString()!!,
                group = parcel.readInt(),
                website = parcel.readString()!!,
                online = parcel.readInt() != 0,
                createdAt = parcel.readString()!!,
                updatedAt = parcel.readString()!!,
                partnerUrl = parcel.readString(),
                visible = parcel.readInt() != 0
            )
        }

        /**
         * Returns an all-null array of the requested size for Parcel to fill when reading an array
         * of partners.
         */
        override fun newArray(size: Int): Array<ApiPartner?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiPartner> = Creator()
    }
}
