/*
 * Pairs a photo id with an order id serialized as order_id. Only orderId is mutable.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class PhotoOrder(
    val id: Long,
    @SerializedName("order_id")
    var orderId: Long
)
