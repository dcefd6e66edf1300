/*
 * Carries the notifications JSON array as a list of ApiNotification, and extends AbsBaseApi.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi
import com.google.gson.annotations.SerializedName

data class ApiNotifications(
        @SerializedName("notifications") val notifications: List<ApiNotification>
    ) : AbsBaseApi()
