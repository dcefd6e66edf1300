/*
 * Types queries into the place search field and checks the result list: six rows before any text,
 * two for "Duinen", and the empty view for text that matches nothing.
 */
package com.welsalor.freeontour.main.places

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.search.PlaceResultFragment
import com.welsalor.freeontour.main.places.search.PlaceSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaceSearchTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun aTextSearchFindsTheMatchingCampingsAndNoneForUnknownText() {
        signIn(standIn)
        val activity = Robolectric.buildActivity(PlaceSearchActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        // Null until the result fragment has a view, so the comparisons below fail and settle
        // retries.
        val results = { activity.fragment<PlaceResultFragment>()?.find<RecyclerView>(R.id.recycler_places_search)?.adapter?.itemCount }
        settle { results() == 6 }
        // Setting the text alone starts the search; no submit action is used.
        activity.findViewById<EditText>(R.id.search_view).setText("Duinen")
        settle { results() == 2 }
        activity.findViewById<EditText>(R.id.search_view).setText("Nowhereville")
        settle { activity.findViewById<View>(R.id.empty_places_search).visibility == View.VISIBLE }
        assertEquals(1, results())
    }
}
