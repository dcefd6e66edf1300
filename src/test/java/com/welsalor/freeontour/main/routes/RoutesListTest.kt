/*
 * Robolectric tests for RoutesListFragment in both modes and for the country filter screen. list
 * hosts the fragment with "bundle_mine" set, and titles lays out its list tall so every row's
 * title can be read. The filter test picks France on RouteFilterActivity, leaves the screen, then
 * checks both the shared RoutesFilters taken from koin and a list built afterwards, which must be
 * narrowed by that filter.
 */
package com.welsalor.freeontour.main.routes

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.main.routes.list.RoutesListFragment
import android.view.View
import android.widget.TextView
import com.welsalor.freeontour.main.routes.filter.RouteFilterActivity
import org.robolectric.Robolectric
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutesListTest {
    @get:Rule val standIn = StandInRule()

    private fun titles(fragment: RoutesListFragment): List<String> {
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_routes)
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)
        // mapNotNull skips rows that have no title view.
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<android.widget.TextView>(R.id.text_route_title)?.text?.toString() }
    }

    /**
     * "bundle_mine" chooses between all public routes (false) and the signed-in user's own routes
     * (true).
     */
    private fun list(mine: Boolean) = host(RoutesListFragment(), Bundle().apply { putBoolean("bundle_mine", mine) })

    @Test
    fun allRoutesListsThePublicRoutes() {
        signIn(email = "")
        val fragment = list(false)
        // Waits for exactly three rows, then compares as sets, so the order is not checked.
        waitUntil { titles(fragment).size == 3 }
        assertEquals(setOf("Dutch coast to the Black Forest", "Provence in spring", "Italian lakes"), titles(fragment).toSet())
    }

    @Test
    fun myRoutesListsTheSignedInUsersRoutesPrivateOnesToo() {
        signIn()
        val fragment = list(true)
        waitUntil { titles(fragment).size == 2 }
        // "Secret lakes" is expected only in the user's own list, not among the three public
        // routes.
        assertEquals(setOf("Dutch coast to the Black Forest", "Secret lakes"), titles(fragment).toSet())
    }

    @Test
    fun aCountryFilterNarrowsTheList() {
        signIn(email = "")
        val filter = Robolectric.buildActivity(RouteFilterActivity::class.java).setup().get()
        val countries = filter.findViewById<RecyclerView>(R.id.recycler_route_filter)
        fun rows(): List<View> { countries.measure(0, 0); countries.layout(0, 0, 1080, 20000); return (0 until countries.childCount).map { countries.getChildAt(it) } }
        // Starts clicking only once rows exist and the filter's progress bar is no longer visible.
        waitUntil { rows().isNotEmpty() && filter.findViewById<View>(R.id.progress_route_filter).visibility != View.VISIBLE }
        // Clicks the first row; the test then waits for a row whose country text ends with
        // "France".
        rows()[0].performClick()
        waitUntil { rows().any { it.findViewById<TextView>(R.id.text_language_filter_country)?.text?.endsWith("France") == true } }
        rows().first { it.findViewById<TextView>(R.id.text_language_filter_country)?.text?.endsWith("France") == true }
            .findViewById<View>(R.id.check_language_filter_country).performClick()
        // Pressing back leaves the filter screen; the chosen countries live in the RoutesFilters
        // held by koin, which the list built afterwards reads.
        filter.onBackPressed()
        assertEquals(listOf("France"), koin<RoutesFilters>().getFilteredCountries().map { it.name })
        val fragment = list(false)
        // Compares the exact list: only the French route remains.
        waitUntil { titles(fragment) == listOf("Provence in spring") }
    }
}
