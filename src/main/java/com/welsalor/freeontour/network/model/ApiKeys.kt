/*
 * Gson wrapper that reads the JSON object under "keys" into ApiKeysObject.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

class ApiKeys(
    @SerializedName("keys")
    val keys : ApiKeysObject
)
