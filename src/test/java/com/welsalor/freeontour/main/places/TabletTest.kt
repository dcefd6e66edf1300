/*
 * Runs the main screen in a landscape tablet configuration, where the places tab shows a map, a
 * side list, and details and filter panes together. The test ties the side list's count to the
 * map's marked campings and opens a camping's details inline from a list row. It then opens the
 * filter, checks that all panes have width, and closes the details again.
 */
package com.welsalor.freeontour.main.places

import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsFragment
import com.welsalor.freeontour.main.places.filter.CampingFilterFragment
import com.welsalor.freeontour.main.places.landscape.PlacesTabletFragment
import com.welsalor.freeontour.main.places.landscape.list.PlacesListFragment
import com.welsalor.freeontour.main.places.map.PlaceMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers give a smallest width of 800dp and a 1280 by 800dp landscape screen, which
 * selects the tablet layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class TabletTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun aLandscapeTabletShowsTheMapWithSideListsAndOpensDetailsInline() {
        standIn.pastFirstBoot()
        signIn(standIn)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_places
        settle { main.fragment<PlacesTabletFragment>() != null && main.fragment<PlaceMapFragment>() != null }
        val list = { main.fragment<PlacesListFragment>()?.find<RecyclerView>(R.id.recycler_places_search) }
        val map = main.fragment<PlaceMapFragment>()!!
        // Marker count from the cluster manager, or null while it is not ready.
        val marked = { runCatching { map.clusterManager.algorithm.items.size }.getOrNull() }
        // the camping side list mirrors the campings the map marks in its visible area
        settle { (list()?.adapter?.itemCount ?: 0).let { it > 0 && it == marked() } && list()!!.findViewHolderForAdapterPosition(0) != null }
        val row = list()!!.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        // Inline details live in the details_container slot rather than in a separate activity.
        val details = { main.supportFragmentManager.findFragmentById(R.id.details_container) as? CampingDetailsFragment }
        settle { details()?.view?.findViewById<TextView>(R.id.text_toolbar)?.text?.isNotEmpty() == true }
        // The details toolbar must show the same title as the clicked row.
        assertEquals(row.findViewById<TextView>(R.id.text_place_search_title).text.toString(), details()!!.find<TextView>(R.id.text_toolbar).text.toString())
        // the details and the filter sit beside the map and the list, which stay visible
        main.fragment<PlacesTabletFragment>()!!.find<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_camping_places_filter).actionView.performClick()
        val filter = { main.supportFragmentManager.findFragmentById(R.id.filter_container) as? CampingFilterFragment }
        // Widths are non-zero only after layout passes, which settle's looper idling lets run; the
        // elvis covers a filter that has not been added yet.
        settle { filter()?.view?.width ?: 0 > 0 && details()!!.requireView().width > 0 }
        assertTrue(listOf(map.requireView(), list()!!).all { it.isShown && it.width > 0 })
        // its close button goes through MainActivity.closeDetail, which removes it
        details()!!.find<Toolbar>(R.id.toolbar).children.filterIsInstance<ImageButton>().first().performClick()
        settle { details() == null }
    }
}
