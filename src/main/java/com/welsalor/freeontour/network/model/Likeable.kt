/*
 * Declares suspending like and favorite toggles that take an ApiManager and an optional share
 * token, which defaults to null.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager

interface Likeable {
    suspend fun toggleLike(api: ApiManager, shareToken: String? = null)
    suspend fun toggleFavorite(api: ApiManager, shareToken: String? = null)
}
