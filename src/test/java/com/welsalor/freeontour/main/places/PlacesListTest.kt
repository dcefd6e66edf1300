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
        standIn.server.data.defaultHitsPerPage = 2
        signIn(standIn)
        val activity = Robolectric.buildActivity(PlacesActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        val campings = { activity.fragment<CampingPlacesFragment>()?.find<RecyclerView>(R.id.recycler_camping_places)?.adapter?.itemCount }
        val pitches = { activity.fragment<PitchesFragment>()?.find<RecyclerView>(R.id.recycler_camping_places)?.adapter?.itemCount }
        // a header row, then the 5 campings and 3 pitches in pages of 2, and no more requests after the last page
        settle { campings() == 6 && pitches() == 4 }
        repeat(5) { settle { true } }
        assertEquals(6, campings())
        assertEquals(4, pitches())
    }
}
