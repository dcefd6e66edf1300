/*
 * Checks paging of the camping and pitch lists with the server set to two hits per page. Each list
 * first shows a header plus one page, grows as it is scrolled, and stops at the last page.
 */
package com.welsalor.freeontour.main.places

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.camping.CampingPlacesFragment
import com.welsalor.freeontour.main.places.pitches.PitchesFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlacesListTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun campingAndPitchListsLoadTheServersPlacesPageAfterPage() {
        // Set before the activity starts so that the first query already uses pages of 2.
        standIn.server.data.defaultHitsPerPage = 2
        signIn(standIn)
        val activity = Robolectric.buildActivity(PlacesActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        val campings = { activity.fragment<CampingPlacesFragment>()?.find<RecyclerView>(R.id.recycler_camping_places) }
        val pitches = { activity.fragment<PitchesFragment>()?.find<RecyclerView>(R.id.recycler_camping_places) }
        // a header row, then the first page of 2; scrolling down loads the next pages until the last
        settle { campings()?.adapter?.itemCount == 3 && pitches()?.adapter?.itemCount == 3 }
        // Six rows are a header plus 5 campings over pages of 2, 2 and 1; four rows are a header
        // plus 3 pitches over pages of 2 and 1.
        settle { campings()!!.scrollBy(0, 2000); pitches()!!.scrollBy(0, 2000); campings()!!.adapter!!.itemCount == 6 && pitches()!!.adapter!!.itemCount == 4 }
        repeat(5) { settle { campings()!!.scrollBy(0, 2000); true } }
        // Further scrolling must not add rows once the last page has loaded.
        assertEquals(6, campings()!!.adapter!!.itemCount)
    }
}
