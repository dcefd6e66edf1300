package com.welsalor.freeontour.extensions

import androidx.viewpager.widget.ViewPager

/**
 * simple inline for a common view pager operation.
 * executed [action] when a new page is selected
 */
inline fun ViewPager.onPageSelected(crossinline action: (position: Int) -> Unit) {
    // This adds rather than replaces, so repeated calls stack listeners. Only selection events
    // reach action.
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            action(position)
        }
    })
}
