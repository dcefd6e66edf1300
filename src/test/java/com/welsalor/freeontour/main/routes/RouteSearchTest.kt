/*
 * Robolectric test for RouteSearchActivity over all routes ("bundle_mine" false): typed text
 * narrows the results, and text matching nothing empties the list and shows the empty view. titles
 * lays the result list out tall so every row is bound and reads each row's route title.
 */
package com.welsalor.freeontour.main.routes

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.search.RouteSearchActivity
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteSearchTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun typingNarrowsTheRoutesAndAnEmptyResultSaysSo() {
        // Signed out: only the search keys are loaded, no access token.
        signIn(email = "")
        val intent = Intent(RuntimeEnvironment.getApplication(), RouteSearchActivity::class.java).putExtra("bundle_mine", false)
        val activity = Robolectric.buildActivity(RouteSearchActivity::class.java, intent).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_items)
        fun titles(): List<String> {
            recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)
            return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<android.widget.TextView>(R.id.text_route_title)?.text?.toString() }
        }
        // The query is lowercase while the title is capitalised, so the expected match ignores
        // case.
        activity.findViewById<EditText>(R.id.search_view).setText("provence")
        waitUntil { titles() == listOf("Provence in spring") }

        activity.findViewById<EditText>(R.id.search_view).setText("no such route")
        // Waits until the list is empty before checking that the empty view shows.
        waitUntil { titles().isEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_items).visibility)
    }
}
