/*
 * Submits ratings through the camping and pitch rating screens and checks what the server held by
 * StandInRule stores. The rate helper fills in the date picker, the review text and the rating
 * bars, then taps the send action. Each test then polls for the screen to finish or to show an
 * error. One test reaches the camping rating screen from the details reviews tab and expects the
 * review list to grow by one after sending.
 */
package com.welsalor.freeontour.main.places

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.places.details.rate.CampingRateActivity
import com.welsalor.freeontour.main.places.details.rate.PitchRateActivity
import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateTest {
    @get:Rule val standIn = StandInRule()

    /** Picks 15-06-2024 as stay date, types the review, sets the rating bars and taps "send". */
    private fun Activity.rate(dateId: Int, editId: Int, review: String, ratings: Map<Int, Float>) {
        findViewById<android.view.View>(dateId).performClick()
        // The date field opens a DatePickerDialog, taken here as the latest dialog shown.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are zero-based, so 5 is June and the server receives "15-06-2024".
        picker.updateDate(2024, 5, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands the date on through the main looper
        findViewById<EditText>(editId).setText(review)
        ratings.forEach { (id, value) -> findViewById<RatingBar>(id).rating = value }
        // Fires the activity's options item for the rate action, which sends the rating.
        shadowOf(this).clickMenuItem(R.id.action_camping_rate)
    }

    @Test
    fun aCampingRatingFromTheReviewsTabReachesTheServerAndTheList() {
        signIn(standIn)
        val details = Robolectric.buildActivity(CampingDetailsActivity::class.java,
            Intent().putExtra("bundle_camping_pitch_id", 1L).putExtra("bundle_is_camping", true)).setup().get()
        val reviews = { details.fragment<CampingReviewsFragment>()?.find<RecyclerView>(R.id.recycler_camping_reviews)?.adapter?.itemCount ?: 0 }
        settle { reviews() >= 2 }
        val before = reviews()
        details.fragment<CampingReviewsFragment>()!!.find<Button>(R.id.button_camping_reviews_review).performClick()
        // The rate activity is built from the intent the details screen started, so it takes the
        // camping id from there.
        val rate = Robolectric.buildActivity(CampingRateActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        rate.rate(R.id.text_camping_rate_date, R.id.edit_camping_rate, "Quiet place by the dunes.",
            mapOf(R.id.ratebar_camping_rate_overall to 4f, R.id.ratebar_camping_rate_location to 2f, R.id.ratebar_camping_rate_catering to 5f))
        // The review list refreshes after a successful rating, adding one row to the count taken
        // before.
        settle { rate.isFinishing && reviews() == before + 1 }
        val stored = standIn.server.data.campingRatings.last()
        // Stored fields are JSON values, so rating bar values such as 4f come back as 4.0.
        assertEquals(listOf(1L, 4.0, 2.0, 5.0, "15-06-2024"), listOf(stored["camping_id"].asLong, stored["rating_avg_overall"].asDouble,
            stored["rating_avg_location"].asDouble, stored["rating_avg_catering"].asDouble, stored["stay_date"].asString))
    }

    @Test
    fun aPitchRatingSendsItsSubRatingsInTheirOwnFields() {
        signIn(standIn)
        val rate = Robolectric.buildActivity(PitchRateActivity::class.java, Intent().putExtra("bundle_camping_pitch_id", 2L)).setup().get()
        rate.rate(R.id.text_pitch_rate_date, R.id.edit_pitch_rate, "Flat and close to the harbour.", mapOf(R.id.ratebar_pitch_rate_overall to 3f,
            R.id.ratebar_pitch_rate_ground to 1f, R.id.ratebar_pitch_rate_facilities to 2f, R.id.ratebar_pitch_rate_recreation to 5f))
        settle { rate.isFinishing }
        val stored = standIn.server.data.pitchRatings.last()
        // The overall bar lands in rating_general and each sub-rating in its own field.
        assertEquals(listOf(2L, 3.0, 1.0, 2.0, 5.0), listOf("pitch_id", "rating_general", "rating_ground", "rating_facilities", "rating_recreation")
            .map { if (it == "pitch_id") stored[it].asLong else stored[it].asDouble })
    }

    @Test
    fun aRatingTheServerRejectsShowsItsFieldError() {
        signIn(standIn)
        val rate = Robolectric.buildActivity(CampingRateActivity::class.java, Intent().putExtra("bundle_camping_pitch_id", 1L)).setup().get()
        val count = standIn.server.data.campingRatings.size
        // "Too short" is 9 characters, below the minimum of 10 that the message below states.
        rate.rate(R.id.text_camping_rate_date, R.id.edit_camping_rate, "Too short", mapOf(R.id.ratebar_camping_rate_overall to 4f))
        val edit = rate.findViewById<EditText>(R.id.edit_camping_rate)
        settle { edit.error != null }
        assertEquals("The review must be at least 10 characters.", edit.error.toString())
        // A rejected rating keeps the screen open and adds nothing on the server.
        assertFalse(rate.isFinishing)
        assertEquals(count, standIn.server.data.campingRatings.size)
    }
}
