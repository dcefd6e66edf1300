/*
 * ViewPager whose height follows the current page. Each page selection requests a layout, and
 * onMeasure measures the page tagged with currentItem at unbounded height. It then uses that
 * height exactly if it is below the display height; otherwise the incoming height spec stays. If
 * no child carries a matching tag, the normal measurement applies.
 */
package com.welsalor.freeontour.views

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager

class ChildWrappingAdjustableViewPager : ViewPager {

    internal var minHeight = 0

    constructor(context: Context) : super(context) {
        initPageChangeListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPageChangeListener()
    }

    /*** Private functions  */
    private fun initPageChangeListener() {
        this.addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Forces onMeasure to run again so the height fits the newly selected page.
                requestLayout()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disp = wm.defaultDisplay
        val p = Point()
        // p.y is the display height in pixels, the upper limit below.
        disp.getSize(p)
        val _height = p.y

        // Child order follows page creation, not page position, so the page is found by the
        // position its adapter tags it with.
        val child = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.tag == currentItem }
        if (child != null) {
            // An UNSPECIFIED height lets the page report its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            // For example, with a 1920 px display, a 600 px page gives an exact height of 600,
            // while a 2500 px page leaves the parent's spec in place.
            if (h < _height) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
