/*
 * Makes a map from field names to arrays of error messages Parcelable by hand. writeToParcel
 * writes the entry count, then each key followed by its string array. Creator reads the same
 * sequence back in that order, so both sides must change together.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcel
import android.os.Parcelable

data class ValidationError(
    val errors: HashMap<String, Array<String?>>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many key and array pairs to read. An
        // empty map writes only 0.
        parcel.writeInt(errors.size)
        for (entry in errors) {
            parcel.writeString(entry.key)
            parcel.writeStringArray(entry.value)
        }
    }

    class Creator : Parcelable.Creator<ValidationError> {
        override fun createFromParcel(parcel: Parcel): ValidationError {
            var size = parcel.readInt()
            val errors = HashMap<String?, Array<String?>?>(size)
            // Counts down from the stored size. For example, size 2 reads two key and array pairs,
            // then stops at 0.
            while (size != 0) {
                // The key is read before its array, matching the order used in writeToParcel.
                errors[parcel.readString()] = parcel.createStringArray();
                --size;
            }
            // Keys and values are taken as read from the parcel, without null checks
            @Suppress("UNCHECKED_CAST")
            return ValidationError(errors as HashMap<String, Array<String?>>)
        }

        override fun newArray(size: Int): Array<ValidationError?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ValidationError> = Creator()
    }
}
