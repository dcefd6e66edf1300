/*
 * Exercises the network managers taken from Koin against the server of the StandInRule, with no
 * screen involved. signIn logs in and stores the access token in Preferences before the calls that
 * need a signed-in user. The tests cover a failed and a good login, and signing out on a 401 while
 * the language is kept. They also cover paging through notifications and Algolia camping searches
 * with a filter, a bounding box and paging.
 */
package com.welsalor.freeontour.network

import com.algolia.search.saas.AbstractQuery
import com.algolia.search.saas.Query
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Fetches any type from the global Koin context. reified lets the type argument alone choose
     * the lookup.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    private fun signIn(email: String = "anna@example.com", password: String = "secret1") = runBlocking {
        // The two !! make a failed or bodiless login throw here instead of storing nothing.
        val token = get<ApiAuthenticationManager>().login(email, password)!!.body()!!.accessToken
        get<Preferences>()["keyAccessToken"] = token
    }

    @Test
    fun signsInAgainstTheServerAndLoadsTheProfile() = runBlocking {
        // A wrong password must come back as an HTTP 401 response, not as null.
        assertEquals(401, get<ApiAuthenticationManager>().login("anna@example.com", "wrong")!!.code())
        signIn()
        assertEquals("anna@example.com", get<ApiProfileManager>().getUser()!!.email)
    }

    @Test
    fun anUnauthorisedAnswerSignsOutButKeepsTheLanguage() = runBlocking {
        val preferences = get<Preferences>()
        preferences["keyLocale"] = "nl"
        preferences["keyAccessToken"] = "expired"
        // With an expired token, getUser returns null. The unauthorised answer must then clear the
        // token but keep keyLocale, which is read back through getLanguage.
        assertNull(get<ApiProfileManager>().getUser())
        assertFalse(preferences.has("keyAccessToken"))
        assertEquals("nl", preferences.getLanguage())
    }

    @Test
    fun thePagingEnvelopeDecidesWhetherThereIsMore() = runBlocking {
        signIn()
        // One item per page, so the number of pages equals the total.
        standIn.server.data.perPage = 1
        val api = get<ApiManager>()
        val total = api.getNotifications(true)!!.meta!!.pagination.total
        // The first call passes true and later calls pass false. After each page, hasMoreToLoad is
        // recorded, so with a total of 3 the list must read true, true, false.
        val more = mutableListOf(api.hasMoreToLoad("ApiNotifications"))
        // Stops after as many pages as there are items, so a flag that never turns false cannot
        // loop forever.
        while (more.size < total) {
            api.getNotifications(false)
            more += api.hasMoreToLoad("ApiNotifications")
        }
        assertEquals(List(total.toInt() - 1) { true } + false, more)
    }

    @Test
    fun searchesCampingsByTextFilterAndBoundingBoxWithTheKeysTheServerHandsOut() = runBlocking {
        signIn()
        val keys = get<ApiProfileManager>().getAlgoliaKeys()!!.keys
        val preferences = get<Preferences>()
        preferences["algoliaAppId"] = keys.algoliaAppId
        preferences["algoliaKeyGeneral"] = keys.algoliaKeyGeneral
        val search = get<SearchManager>()
        // The rectangle's two corners are 60N 10W and 35N 20E.
        val europe = Query.GeoRect(AbstractQuery.LatLng(60.0, -10.0), AbstractQuery.LatLng(35.0, 20.0))

        val german = search.searchCampings("camping", listOf("country_id:2"), true, "campings", europe)
        // Ids are sorted because hit order is not part of the check.
        assertEquals(listOf(2L, 5L), german.map { it.id }.sorted())
        assertTrue(search.searchCampings("zzz", listOf(), true, "campings", europe).isEmpty())
        assertFalse(search.hasMoreToSearch("campings", listOf()))

        // One hit per page makes the same filtered search return its two results one page at a
        // time.
        standIn.server.data.defaultHitsPerPage = 1
        val pages = mutableListOf(search.searchCampings("camping", listOf("country_id:2"), true, "campings", null))
        // The cap of four pages ends the loop even if hasMoreToSearch stayed true. The expected
        // result is exactly two pages of one id each.
        while (pages.size < 4 && search.hasMoreToSearch("campings", listOf("country_id:2"))) {
            pages += search.searchCampings("camping", listOf("country_id:2"), false, "campings", null)
        }
        assertEquals(listOf(listOf(2L), listOf(5L)), pages.map { page -> page.map { it.id } })
    }
}
