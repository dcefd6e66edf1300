/*
 * Nests an ApiNotificationUnreadCount under the JSON key message, defaulting to null.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiNotificationUnreadMessage (
        @SerializedName("message") val message: ApiNotificationUnreadCount? = null
    )
