/*
 * Checks that choices made in the camping filter screen carry over into a later places screen. Two
 * rating boxes and one country are ticked and the filter is applied. A new PlacesActivity then
 * lists fewer campings and shows the number of active choices in its badge.
 */
package com.welsalor.freeontour.main.places

import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.camping.CampingPlacesFragment
import com.welsalor.freeontour.main.places.filter.CampingFilterActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun ratingsAndACountryNarrowTheCampingListAndTheBadgeCountsThem() {
        signIn(standIn)
        val filter = Robolectric.buildActivity(CampingFilterActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        val rows = filter.findViewById<RecyclerView>(R.id.recycler_camping_filter)
        // The filter list starts with 8 rows; clicking row 0 below grows it to 12, after which row
        // 1 is expected to be the Netherlands country row.
        settle { (rows.adapter?.itemCount ?: 0) == 8 }
        filter.findViewById<CheckBox>(R.id.check_camping_filter_4).performClick()
        filter.findViewById<CheckBox>(R.id.check_camping_filter_5).performClick()
        settle { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle { rows.adapter?.itemCount == 12 && rows.findViewHolderForAdapterPosition(1) != null }
        val netherlands = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(true, netherlands.findViewById<TextView>(R.id.text_language_filter_country).text.endsWith("Netherlands"))
        netherlands.findViewById<CheckBox>(R.id.check_language_filter_country).performClick()
        // Applying through the toolbar action finishes the filter activity, so the choices must
        // outlive it to reach the places screen below.
        filter.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_filter, 0)
        assertEquals(true, filter.isFinishing)

        val places = Robolectric.buildActivity(PlacesActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        val campings = { places.fragment<CampingPlacesFragment>()?.find<RecyclerView>(R.id.recycler_camping_places)?.adapter?.itemCount }
        settle { campings() == 2 }
        // 3 is the number of ticked choices: the two ratings plus one country.
        assertEquals("3", places.findViewById<TextView>(R.id.notif_count).text.toString())
    }
}
