/*
 * Holds one notification parsed from JSON by Gson, each property bound to a snake_case key through
 * @SerializedName. The two ids are Longs defaulting to 0, read defaults to false, and every other
 * field is a nullable String.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and a key missing
 * from the JSON keeps its default.
 */
data class ApiNotification(
        @SerializedName("id") val id: String? = null,
        @SerializedName("category") val category: String? = null,
        @SerializedName("notifyable_type") val notifyableType: String? = null,
        @SerializedName("notifyable_id") val notifyableId: Long = 0,
        @SerializedName("notification_on_type") val notificationOnType: String? = null,
        @SerializedName("notification_on_id") val notificationOnId: Long = 0,
        @SerializedName("url") val url: String? = null,
        @SerializedName("read") val read: Boolean = false,
        @SerializedName("title") val title: String? = null,
        @SerializedName("body") val body: String? = null,
        @SerializedName("from") val from: String? = null,
        @SerializedName("from_user_avatar") val fromUserAvatar: String? = null,
        @SerializedName("timestamp") val timestamp: String? = null,
        @SerializedName("created_at") val createdAt: String? = null,
        @SerializedName("updated_at") val updatedAt: String? = null
    )
