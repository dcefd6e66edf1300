/*
 * Holds one camping review as the API delivers it, with its author, dates and a set of
 * per-category average ratings, and lets Android pass it between components as a Parcelable. Gson
 * fills the properties from snake_case JSON keys named in the SerializedName annotations. The
 * secondary constructor rebuilds an instance by reading a Parcel in exactly the order
 * writeToParcel writes it. Both must change together whenever a field is added, removed or
 * reordered. The CREATOR companion is what Android calls to run that constructor.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every property except createdAt has a default, so code that constructs a rating directly must
 * always supply createdAt. The rating properties are nullable Floats, but their default is 0
 * rather than null.
 */
data class ApiCampingRating(
    val id : Long  = 0,
    @SerializedName("camping_id") val campingId : Long = 0,
    @SerializedName("user_id") val userId : Long = 0,
    val username: String = "",
    val review : String = "",
    val user : ApiUser? = null,
    @SerializedName("stay_date") val stayDate : String? = "",
    @SerializedName("created_at") val createdAt : Date,


    @SerializedName("rating_avg_kidfriendly") val ratingAvgKidfriendly: Float? = 0F,
    @SerializedName("stay_date_friendly") val stayDateFriendly: String? = "",

    @SerializedName("rating_avg_catering") val ratingAvgCatering: Float? = 0F,


    @SerializedName("rating_avg_seniorfriendly") val ratingAvgSeniorfriendly: Float? = 0F,
    @SerializedName("rating_avg_infrastructure") val ratingAvgInfrastructure: Float? = 0F,
    @SerializedName("rating_avg_kidfriendly_6") val ratingAvgKidfriendly6: Float? = 0F,
    @SerializedName("rating_avg_pricequality_ratio") val ratingAvgPricequalityRatio: Float? = 0F,


    @SerializedName("language_code") val languageCode: String? = null,
    @SerializedName("rating_avg_sanitary") val ratingAvgSanitary: Float? = 0F,

    @SerializedName("rating_avg_calmness") val ratingAvgCalmness: Float? = 0F,


    @SerializedName("rating_avg_location") val ratingAvgLocation: Float? = 0F,
    @SerializedName("rating_avg_overall") val ratingAvgOverall: Float? = 0F,
    @SerializedName("rating_avg_youthfriendly") val ratingAvgYouthfriendly: Float? = 0F,
    @SerializedName("rating_avg_leisure") val ratingAvgLeisure: Float? = 0F,
    @SerializedName("rating_avg_kidfriendly_18") val ratingAvgKidfriendly18: Float? = 0F,

    ) : Parcelable {

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) {
            // The nested user is read in place from the same parcel, so ApiUser must read back
            // exactly the values its writeToParcel wrote, or every later field here is misread.
            ApiUser.CREATOR.createFromParcel(parcel)
        } else {
            null
        },
        parcel.readString(),
        parcel.readSerializable() as Date,
        if (parcel.readInt() != 0) {
            // For example, a null ratingAvgKidfriendly was written as a single int 0, so only that
            // int is consumed. The next read, stayDateFriendly, then starts right after it.
            parcel.readFloat()
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readFloat()
        } else {
            null
        }
    ) {
    }

    // Writes values in constructor-parameter order. Nullable strings such as stayDate and
    // languageCode carry no presence flag, because writeString records a null itself and
    // readString returns it as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(campingId)
        parcel.writeLong(userId)
        parcel.writeString(username)
        parcel.writeString(review)
        // The flag tells the reader whether to call ApiUser.CREATOR. Because user is a val, the
        // smart cast to non-null inside this branch holds.
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(stayDate)
        // createdAt is stored as a Serializable, and the reader casts it back with as Date.
        parcel.writeSerializable(createdAt)
        if (ratingAvgKidfriendly != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgKidfriendly)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(stayDateFriendly)
        if (ratingAvgCatering != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgCatering)
        } else {
            parcel.writeInt(0)
        }
        // The ratings are written in declaration order, not grouped by kind, and the constructor
        // reads them in that same order. Reordering this block alone would shift every later
        // value.
        if (ratingAvgSeniorfriendly != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgSeniorfriendly)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgInfrastructure != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgInfrastructure)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgKidfriendly6 != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgKidfriendly6)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgPricequalityRatio != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgPricequalityRatio)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(languageCode)
        if (ratingAvgSanitary != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgSanitary)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgCalmness != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgCalmness)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgLocation != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgLocation)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgOverall != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgOverall)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgYouthfriendly != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgYouthfriendly)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgLeisure != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgLeisure)
        } else {
            parcel.writeInt(0)
        }
        if (ratingAvgKidfriendly18 != null) {
            parcel.writeInt(1)
            parcel.writeFloat(ratingAvgKidfriendly18)
        } else {
            parcel.writeInt(0)
        }
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR makes Kotlin emit a static CREATOR field on ApiCampingRating,
    // which is where Android looks for the Parcelable creator.
    companion object CREATOR : Parcelable.Creator<ApiCampingRating> {
        override fun createFromParcel(parcel: Parcel): ApiCampingRating {
            return ApiCampingRating(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for callers that unparcel
         * arrays of ratings.
         */
        override fun newArray(size: Int): Array<ApiCampingRating?> {
            return arrayOfNulls(size)
        }
    }
}
