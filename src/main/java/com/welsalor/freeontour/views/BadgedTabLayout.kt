/*
 * Tab bar that replaces each tab's view with a custom layout holding a title and a badge, once
 * tabs come from a ViewPager. setBadge only has an effect after setupWithViewPager, because the
 * badge views exist only in the custom views made by init. The layout listens to its own selection
 * changes and colors titles accent when selected and accent90Alpha otherwise.
 */
package com.welsalor.freeontour.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.google.android.material.tabs.TabLayout

class BadgedTabLayout : TabLayout, TabLayout.OnTabSelectedListener {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setupWithViewPager(viewPager: ViewPager?) {
        super.setupWithViewPager(viewPager)
        // Tabs exist only after super has filled them from the pager's adapter.
        init()
    }

    private fun init() {
        var i = 0
        val tabcount = tabCount
        while (i < tabcount) {
            val tab = getTabAt(i)
            // The text is read before setCustomView and copied into the custom title view.
            val t = tab?.text
            tab?.setCustomView(R.layout.item_badged_tab)
            tab?.customView?.findViewById<TextViewCompat>(R.id.title)?.text = t
            // Initial colors are set here because the listener added below only reacts to later
            // changes.
            if (tab?.isSelected == true) {
                tab.customView?.findViewById<TextViewCompat>(R.id.title)
                    ?.setTextColor(ContextCompat.getColor(context, R.color.accent))
            } else {
                tab?.customView?.findViewById<TextViewCompat>(R.id.title)
                    ?.setTextColor(ContextCompat.getColor(context, R.color.accent90Alpha))
            }
            i++
        }

        // Added after the initial coloring, so each later selection change recolors the affected
        // titles.
        addOnTabSelectedListener(this)
    }

    fun setBadge(tabPosition: Int, count: Int) {
        val tab = getTabAt(tabPosition)
        // Zero hides the badge; any other count is shown as text, e.g. 3 becomes "3".
        if (count == 0) {
            tab?.customView?.findViewById<TextViewCompat>(R.id.badge)?.setVisibility(View.GONE)
        } else {
            tab?.customView?.findViewById<TextViewCompat>(R.id.badge)?.setText("" + count);
            tab?.customView?.findViewById<TextViewCompat>(R.id.badge)?.setVisibility(View.VISIBLE)
        }

    }

    /**
     * Reselecting keeps the colors set on selection.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextViewCompat>(R.id.title)
            ?.setTextColor(ContextCompat.getColor(context, R.color.accent90Alpha))
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextViewCompat>(R.id.title)
            ?.setTextColor(ContextCompat.getColor(context, R.color.accent))
    }
}
