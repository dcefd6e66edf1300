package com.welsalor.freeontour.main.places

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.RatingBar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.details.rate.CampingRateActivity
import com.welsalor.freeontour.main.places.details.rate.PitchRateActivity
import com.welsalor.freeontour.views.TextViewCompat
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.campingOut
import standin.server.pitchOut

@RunWith(RobolectricTestRunner::class)
class RateTest {
    @get:Rule val standIn = StandInRule()

    private fun <A : android.app.Activity> rate(type: Class<A>, id: Long, review: String, marks: Map<Int, Float>): A {
        val activity = Robolectric.buildActivity(type, Intent().putExtra("bundle_camping_pitch_id", id)).setup().get()
        val dateId = if (type == PitchRateActivity::class.java) R.id.text_pitch_rate_date else R.id.text_camping_rate_date
        activity.findViewById<TextViewCompat>(dateId).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        marks.forEach { (bar, mark) -> activity.findViewById<RatingBar>(bar).rating = mark }
        val edit = if (type == PitchRateActivity::class.java) R.id.edit_pitch_rate else R.id.edit_camping_rate
        activity.findViewById<EditText>(edit).setText(review)
        shadowOf(activity).clickMenuItem(R.id.action_camping_rate)
        return activity
    }

    @Test
    fun ratingACampingAndAPitchUpdatesTheServersAverages() {
        signIn(standIn)
        val camping = rate(CampingRateActivity::class.java, 5, "Quiet woods and friendly staff.",
            mapOf(R.id.ratebar_camping_rate_overall to 4f, R.id.ratebar_camping_rate_sanitary to 2f))
        settle { camping.isFinishing }
        val pitch = rate(PitchRateActivity::class.java, 3, "Flat ground, few facilities.",
            mapOf(R.id.ratebar_pitch_rate_overall to 4f, R.id.ratebar_pitch_rate_ground to 5f, R.id.ratebar_pitch_rate_facilities to 1f, R.id.ratebar_pitch_rate_recreation to 3f))
        settle { pitch.isFinishing }
        val data = standIn.server.data
        val campingOut = data.campingOut(data.campings.first { it["id"].asLong == 5L }, null)
        assertEquals(4.0, campingOut["rating_avg_overall"].asDouble, 0.0)
        assertEquals(2.0, campingOut["rating_avg_sanitary"].asDouble, 0.0)
        val pitchOut = data.pitchOut(data.pitches.first { it["id"].asLong == 3L }, null)
        assertEquals(listOf(4.0, 5.0, 1.0, 3.0), listOf("rating_general", "rating_ground", "rating_facilities", "rating_animation").map { pitchOut[it].asDouble })
    }

    @Test
    fun aRatingTheServerRejectsShowsItsFieldErrors() {
        signIn(standIn)
        val activity = rate(PitchRateActivity::class.java, 3, "Nice", mapOf(R.id.ratebar_pitch_rate_overall to 4f))
        val edit = activity.findViewById<EditText>(R.id.edit_pitch_rate)
        settle { edit.error != null }
        assertEquals("The review must be at least 10 characters.", edit.error.toString())
    }
}
