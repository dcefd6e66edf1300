/*
 * Contract for key-value settings storage with typed getters and setters, removal and clearing, a
 * language lookup, and a launch counter deciding when to offer an in-app review.
 */
package com.welsalor.freeontour.system

interface Preferences {
    fun getString(key: String): String

    fun getLanguage(): String

    fun getLong(key: String): Long

    fun getBoolean(key: String): Boolean

    operator fun set(key: String, value: String)

    operator fun set(key: String, value: Long)

    operator fun set(key: String, value: Boolean)

    fun has(key: String): Boolean

    fun remove(key: String)

    fun clear()

    fun clearButKeepLanguage()

    fun addOpenedAppAsLoggedInUserCount()

    fun shouldShowInAppReview(): Boolean
}
