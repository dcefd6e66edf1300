/*
 * Wraps the unread notification total, read from the camelCase key totalUnreadNotifications.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiNotificationUnreadCount(
        @SerializedName("totalUnreadNotifications") val totalUnreadNotifications: Int? = 0
    )
