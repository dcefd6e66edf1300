/*
 * Full-screen image slider. The launching intent supplies a list of image URLs and a start
 * position. Each URL becomes an ImageFragment page in a ViewPager with a page indicator, and a
 * close button finishes the activity. Without extras the activity finishes before any layout is
 * set.
 */
package com.welsalor.freeontour.main.images

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.addToBundle
import kotlinx.android.synthetic.main.activity_image_slider.*

class ImageSliderActivity : BaseActivity() {

    override val presenter: Nothing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The return ends onCreate, so no views are looked up on an activity that is already
        // finishing.
        val data = intent.extras ?: run {
            exit()
            return
        }

        setContentView(R.layout.activity_image_slider)

        // If the list key is absent, no adapter or indicator is set up, but the start position
        // below is still applied.
        data.getStringArrayList("bundle_image_slider_list")?.let {
            slider_activity_pager.adapter = PagerAdapter(supportFragmentManager, it)
            indicator_activity_slider.setViewPager(slider_activity_pager)
        }
        // Defaults to 0 when the position key is missing.
        slider_activity_pager.currentItem = data.getInt("bundle_position")
        // The safe call skips the listener when the layout has no close button.
        btn_slider_close?.setOnClickListener {
            exit()
        }
    }

    override fun exit() {
        this@ImageSliderActivity.finish()
    }

    // Builds every page fragment up front, one per URL and in list order. For example, three URLs
    // give fragments at positions 0, 1 and 2.
    inner class PagerAdapter(fm: FragmentManager, private val images: ArrayList<String>) :
        FragmentStatePagerAdapter(fm) {

        private val fragments = ArrayList<Fragment>()

        init {
            images.forEach {
                val fragment = ImageFragment().addToBundle("bundle_image_url", it)
                fragments.add(fragment)
            }
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * This will notify the ViewPager that the positions will be changed.
         */
        override fun getItemPosition(any: Any): Int {
            return POSITION_NONE
        }

    }
}
