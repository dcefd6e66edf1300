/*
 * Describes this device, with os defaulting to android and token and device_id left null unless
 * set.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiDevice(
    val os: String = "android",
    val token: String? = null,
    @SerializedName("device_id") val deviceId: String? = null
)
