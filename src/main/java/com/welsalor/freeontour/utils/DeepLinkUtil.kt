package com.welsalor.freeontour.utils

import android.content.Context
import android.net.Uri
import com.welsalor.freeontour.main.INDEX_PROFILE
import com.welsalor.freeontour.main.MainMvp
import com.welsalor.freeontour.network.managers.ApiManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Opens the details screen that a link of the site points at: /articles/{id or slug},
 * /campings/{id}, /pitches/{id or slug}, /routes/{id} or /routes/c/{username}/{slug},
 * /partners/{id or slug}; slugs of routes and partners are looked up on the server. /profile
 * selects the Profile tab (the main screen finds it by its id, with or without partners).
 */
class DeepLinkUtil(private val context: Context, private val api: ApiManager) {

    fun route(url: String, view: MainMvp.View) {
        val segments = Uri.parse(url).pathSegments
        if (segments.size < 2 && "/" + segments.firstOrNull() != PROFILE) return
        val last = segments.last()
        val id = last.toLongOrNull()
        when ("/" + segments.first()) {
            ARTICLES -> if (id != null) view.launchArticleDetails(id, -1L) else view.launchArticleDetails(last)
            CAMPINGS -> id?.let { view.launchCampingDetails(it) }
            PITCHES -> if (id != null) view.launchPitchDetails(id) else view.launchPitchDetails(last)
            ROUTES -> if (id != null) view.launchRouteDetails(id, -1L)
                else if (segments.size == 4) GlobalScope.launch(Dispatchers.Main) {
                    api.getRouteBySlug(segments[2], last)?.let { view.launchRouteDetails(it.id, -1L) }
                }
            PROFILE -> view.navigateTo(INDEX_PROFILE)
            PARTNERS -> if (id != null) view.launchPartnerDetails(id)
                else GlobalScope.launch(Dispatchers.Main) {
                    api.getPartner(last)?.let { view.launchPartnerDetails(it.id) }
                }
        }
    }
}
