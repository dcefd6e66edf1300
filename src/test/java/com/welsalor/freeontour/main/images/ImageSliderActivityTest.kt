/*
 * Checks the full-screen image slider. Opened with three image URLs and position 1, it starts on
 * the middle page. It then pages to the last photo, whose fragment carries that page's URL and has
 * its image view attached. Tapping the close button finishes the activity.
 */
package com.welsalor.freeontour.main.images

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageSliderActivityTest {
    /**
     * Stopping Koin after each test lets the next test's application start it again without an
     * already-started error.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun sliderPagesThroughThePhotosFromTheGivenOne_andCloses() {
        // The URLs are only handed on to the page fragments; the test checks paging and arguments,
        // not loaded images.
        val photos = arrayListOf("http://127.0.0.1:9/1.png", "http://127.0.0.1:9/2.png", "http://127.0.0.1:9/3.png")
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageSliderActivity::class.java)
            .putStringArrayListExtra("bundle_image_slider_list", photos).putExtra("bundle_position", 1)
        val activity = Robolectric.buildActivity(ImageSliderActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.slider_activity_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        pager.currentItem = 2
        // Reaches the fragment for page 2 after the switch so its arguments and view can be
        // checked.
        val shown = pager.adapter!!.instantiateItem(pager, 2) as ImageFragment
        assertEquals(photos[2], shown.requireArguments().getString("bundle_image_url"))
        assertTrue(shown.requireView().findViewById<View>(R.id.fragment_image_slider_image).isAttachedToWindow)

        activity.findViewById<View>(R.id.btn_slider_close).performClick()
        assertTrue(activity.isFinishing)
    }
}
