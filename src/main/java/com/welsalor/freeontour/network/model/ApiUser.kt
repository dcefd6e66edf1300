/*
 * Models a user record that Gson fills from JSON through the SerializedName keys, and lets it
 * travel between Android components as a Parcelable. writeToParcel flattens the fields into a
 * Parcel in a fixed order, and CREATOR.createFromParcel rebuilds the object by reading the same
 * sequence back. The two must stay in step, because a Parcel stores no field names. Each nullable
 * nested object is preceded by a 1 or 0 presence marker. displayname(context) supplies a localized
 * fallback when the stored name is empty.
 */
package com.welsalor.freeontour.network.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.welsalor.freeontour.R
import com.google.gson.annotations.SerializedName
import java.util.Date

data class ApiUser(
    @SerializedName("id") val id: Int,
    @SerializedName("contact_id") val contactId: Int,
    @SerializedName("email") val email: String,
    @SerializedName("gender") val gender: Int,
    @SerializedName("brand") val brand: ApiBrand?,
    @SerializedName("model") val model: String?,
    @SerializedName("username") val username: String,
    @SerializedName("firstname") val firstname: String,
    @SerializedName("lastname") val lastname: String,
    @SerializedName("displayname") val displayname: String,
    @SerializedName("vehicle_type") var vehicleType: String?,
    @SerializedName("has_membercard") var hasMembercard: Boolean,
    @SerializedName("tagline") var tagline: String?,
    @SerializedName("photo") var photo: ApiPhoto?,
    @SerializedName("language") var language: String,
    @SerializedName("newsletter") var newsletter: Boolean,
    @SerializedName("hide_last_name") var hideLastName: Boolean,
    @SerializedName("article_digest_interval") var articleDigestInterval: String,
    @SerializedName("last_activity") var lastActivity: Date?,
    @SerializedName("created_at") var createdAt: Date?,
    @SerializedName("algolia_key_private_routes") var algoliaKeyPrivateRoutes: String?,
    @SerializedName("algolia_key_articles") var algoliaKeyArticles: String?,
    @SerializedName("newsletter_confirmation_pending") var newsletterConfirmationPending: Boolean,
    @SerializedName("email_confirmation_pending") var emailConfirmationPending: Boolean,
    @SerializedName("confirmed") var confirmed: Boolean,
    @SerializedName("hash") var hash: String?
) : Parcelable {
    // Returns the localized default review user name only when displayname is the empty string, so
    // "" yields the resource text. Any non-empty value, even one made only of spaces, is returned
    // unchanged.
    fun displayname(context: Context): String {
        return if (displayname.isEmpty()) {
            context.getString(R.string.default_review_user_name)
        } else displayname
    }

    // Returns 0 because none of the written fields is a file descriptor or another special object
    // that would need a content flag.
    override fun describeContents(): Int {
        return 0
    }

    // The write order defines the parcel layout. Any field added, removed or reordered here must
    // be changed the same way in createFromParcel, or every later read is shifted onto the wrong
    // value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(contactId)
        parcel.writeString(email)
        parcel.writeInt(gender)
        // brand is a val, so after the null check it is smart-cast and called directly. The 1
        // marker tells the reader that ApiBrand data follows, and 0 tells it that nothing does.
        if (brand != null) {
            parcel.writeInt(1)
            brand.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(model)
        parcel.writeString(username)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeString(displayname)
        parcel.writeString(vehicleType)
        // Booleans are stored as the ints 1 or 0 and read back as != 0.
        parcel.writeInt(if (hasMembercard) 1 else 0)
        parcel.writeString(tagline)
        if (photo != null) {
            parcel.writeInt(1)
            // photo is a var, so Kotlin allows no smart cast here and the safe call is needed even
            // after the null check.
            photo?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(language)
        parcel.writeInt(if (newsletter) 1 else 0)
        parcel.writeInt(if (hideLastName) 1 else 0)
        parcel.writeString(articleDigestInterval)
        // Dates go through Java serialization, which also round-trips null.
        parcel.writeSerializable(lastActivity)
        parcel.writeSerializable(createdAt)
        parcel.writeString(algoliaKeyPrivateRoutes)
        parcel.writeString(algoliaKeyArticles)
        parcel.writeInt(if (newsletterConfirmationPending) 1 else 0)
        parcel.writeInt(if (emailConfirmationPending) 1 else 0)
        parcel.writeInt(if (confirmed) 1 else 0)
        parcel.writeString(hash)
    }

    companion object {
        /**
         * Fixed list of three language display names, shared through the companion object rather
         * than stored per user.
         */
        val supportedLanguages: List<String> = listOf("Deutsch", "Nederlands", "English")

        @JvmField
        val CREATOR: Parcelable.Creator<ApiUser> = object : Parcelable.Creator<ApiUser> {
            // Reads must mirror writeToParcel's order exactly. The !! on non-null String fields
            // throws a NullPointerException if the parcel holds null at that position.
            override fun createFromParcel(parcel: Parcel): ApiUser {
                return ApiUser(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    if (parcel.readInt() != 0) ApiBrand.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() != 0) ApiPhoto.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readSerializable() as Date?,
                    parcel.readSerializable() as Date?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()
                )
            }

            // Returns an array of the requested size with every slot null, for the Parcelable
            // machinery to fill.
            override fun newArray(size: Int): Array<ApiUser?> {
                return arrayOfNulls(size)
            }
        }
    }
}
