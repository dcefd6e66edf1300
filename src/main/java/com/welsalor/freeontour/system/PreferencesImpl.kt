/*
 * Backs the settings contract with SharedPreferences and defines the key names callers share.
 * Reads fall back to empty, zero, false or "en" when a key is missing, and every write goes
 * through its own apply() call. A separate Int counter of logged-in launches, combined with a
 * review-shown flag, decides when to offer a review.
 */
@file:JvmName("PreferencesKt")

package com.welsalor.freeontour.system

import android.content.SharedPreferences

const val IS_FIRST_BOOT = "isFirstBoot"
const val TIMESTAMP_FAVORITES = "keyTimestampFavorites"
const val TIMESTAMP_USER_GROUPS = "keyTimestampUserGroups"
const val TIMESTAMP_CSS = "keyTimestampCss"
const val ARTICLE_CSS = "keyArticleCss"
const val LOCALE = "keyLocale"
const val EMAIL = "keyEmail"
const val USER_ID = "userId"
const val ACCESS_TOKEN = "keyAccessToken"
const val ALGOLIA_APP_ID = "algoliaAppId"
const val ALGOLIA_KEY_ARTICLES = "algoliaKeyArticles"
const val ALGOLIA_KEY_GENERAL = "algoliaKeyGeneral"
const val ALGOLIA_KEY_PRIVATE_ROUTES = "algoliaKeyPrivateRoutes"
const val OPENED_APP_AS_LOGGED_IN_USER = "openedAppAsLoggedInUser"
private const val OPENED_APP_AS_LOGGED_IN_USER_MINIMUM = 3
const val SHOWED_IN_APP_REVIEW = "showedInAppReview"

@Suppress("TooManyFunctions")
class PreferencesImpl(
    private val prefs: SharedPreferences
) : Preferences {
    override fun getString(key: String): String = prefs.getString(key, "") ?: ""

    override fun getLanguage(): String = prefs.getString(LOCALE, "en") ?: "en"

    override fun getLong(key: String): Long = prefs.getLong(key, 0)

    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * apply() updates the in-memory values at once and persists in the background, so a read right
     * after a set sees the new value.
     */
    override fun set(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun set(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun set(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun has(key: String): Boolean = prefs.contains(key)

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun clearButKeepLanguage() {
        // The locale is read before clearing, since clear() drops it; if it was never set, nothing
        // is restored.
        val locale = prefs.getString(LOCALE, null)
        prefs.edit().clear().apply()
        locale?.let { set(LOCALE, it) }
    }

    override fun addOpenedAppAsLoggedInUserCount() {
        // Stored with putInt; read this key only through the Int getter, because getLong on it
        // would throw ClassCastException.
        prefs.edit()?.putInt(OPENED_APP_AS_LOGGED_IN_USER, openedAppAsLoggedInUserCount + 1)?.apply()
    }

    private val openedAppAsLoggedInUserCount: Int
        get() = prefs.getInt(OPENED_APP_AS_LOGGED_IN_USER, 0)

    override fun shouldShowInAppReview(): Boolean {
        // E.g. a count of 3 with no review shown yet gives true; a count of 2, or a shown review,
        // gives false.
        return openedAppAsLoggedInUserCount >= OPENED_APP_AS_LOGGED_IN_USER_MINIMUM &&
            !showedInAppReview
    }

    private val showedInAppReview: Boolean
        get() = getBoolean(SHOWED_IN_APP_REVIEW)
}
