/*
 * A model with a single field, holding a string read from the JSON key scope.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class Scope(
    @SerializedName("scope")
    val scope: String
)
