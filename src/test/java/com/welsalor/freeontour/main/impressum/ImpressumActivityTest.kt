/*
 * Taps each of the three legal buttons on the impressum screen. Each must start a chooser that
 * wraps an ACTION_VIEW intent for the link in the matching string resource.
 */
package com.welsalor.freeontour.main.impressum

import android.content.Intent
import android.widget.Button
import com.welsalor.freeontour.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImpressumActivityTest {
    /**
     * Stops Koin so the next test can start it again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun eachButtonOpensItsLinkInABrowser() {
        val activity = Robolectric.buildActivity(ImpressumActivity::class.java).setup().get()
        val links = mapOf(R.id.button_privacy_policy to R.string.link_impressum_privacy,
            R.id.button_terms to R.string.link_impressum_terms, R.id.button_legal to R.string.link_impressum_legal)

        // nextStartedActivity pops one intent per pass, so each button's intent is checked alone
        // and not confused with the previous one.
        for ((button, link) in links) {
            activity.findViewById<Button>(button).performClick()
            val chooser = shadowOf(activity).nextStartedActivity
            // The untyped getParcelableExtra is deprecated on newer APIs; the suppression keeps
            // the warning out.
            @Suppress("DEPRECATION")
            val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(activity.getString(link), view.dataString)
        }
    }
}
