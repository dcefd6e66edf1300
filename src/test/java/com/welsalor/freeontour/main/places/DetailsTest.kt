/*
 * Drives the camping details screen against the server held by StandInRule. It opens camping 1 and
 * waits for each pager page to load its data, then starts a reservation in the web view. The
 * settle helper polls each condition while advancing the main looper, so every check tolerates
 * asynchronous loading. Pages are switched by setting the pager's current item, which gives the
 * location and bonus fragments views that the fragment lookup can find.
 */
package com.welsalor.freeontour.main.places

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.places.details.bonus.CampingBonusFragment
import com.welsalor.freeontour.main.places.details.description.CampingDescriptionFragment
import com.welsalor.freeontour.main.places.details.location.CampingLocationFragment
import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsFragment
import com.welsalor.freeontour.views.CampingAmenityGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Returns the text of a view in the first fragment of type F that has a view. It gives null
     * while the fragment, the view or its text is missing, so it can be polled inside settle.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> CampingDetailsActivity.text(id: Int) =
        fragment<F>()?.view?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun aCampingShowsItsDescriptionReviewsLocationBonusAndReservationPage() {
        signIn(standIn)
        // setup() takes the activity through create, start and resume; the two extras select
        // camping 1 and the camping variant.
        val activity = Robolectric.buildActivity(CampingDetailsActivity::class.java,
            Intent().putExtra("bundle_camping_pitch_id", 1L).putExtra("bundle_is_camping", true)).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.camping_details_pager)
        // Four pages are expected, and a non-empty description text marks the camping as loaded.
        settle { pager.adapter?.count == 4 && activity.text<CampingDescriptionFragment>(R.id.text_camping_description_description)?.isNotEmpty() == true }
        assertEquals("Camping De Duinen is a quiet camping near Zandvoort.", activity.text<CampingDescriptionFragment>(R.id.text_camping_description_description))
        settle { activity.fragment<CampingDescriptionFragment>()!!.find<ViewGroup>(R.id.constraint_camping_description).children.any { it is CampingAmenityGroup } }
        settle { activity.fragment<CampingReviewsFragment>()?.find<RecyclerView>(R.id.recycler_camping_reviews)?.adapter?.itemCount ?: 0 >= 2 }

        // Index 2 is expected to be the location page, and index 3, set below, the bonus page.
        pager.currentItem = 2
        settle { activity.text<CampingLocationFragment>(R.id.text_camping_location_address)?.isNotEmpty() == true }
        assertEquals(listOf("Strandweg 1, Zandvoort", "+31 20 000 0001", "info@camping1.example"),
            listOf(R.id.text_camping_location_address, R.id.text_camping_location_telephone, R.id.text_camping_location_email).map { activity.text<CampingLocationFragment>(it) })
        pager.currentItem = 3
        settle { activity.text<CampingBonusFragment>(R.id.low_season_discount) == "10%" }

        activity.findViewById<Button>(R.id.reservation_button).performClick()
        val web = activity.findViewById<WebView>(R.id.web_view_reservation)
        settle { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        // The message argument prints the actual URL if the prefix check fails; the token value
        // follows this prefix.
        assertTrue(url, url.startsWith(standIn.server.baseUrl + "en/campings/1/reservation-request/webview?personal_access_token="))
        assertTrue(URL(url).readText().contains("Reservation request for camping 1"))
        // a mail link on the page, with no mail app to take it, is left alone
        shadowOf(activity.application).checkActivities(true)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mailto:info@camping1.example"))
    }
}
