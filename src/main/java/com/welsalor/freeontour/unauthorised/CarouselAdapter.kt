/*
 * Feeds a ViewPager from a list of fragments filled by addFragment, where page position equals
 * insertion order.
 */
package com.welsalor.freeontour.unauthorised

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.ArrayList

class CarouselAdapter(
    manager: FragmentManager
) : FragmentPagerAdapter(manager) {

    private val fragmentList: ArrayList<Fragment> = arrayListOf()

    override fun getCount(): Int = fragmentList.size

    override fun getItem(position: Int): Fragment = fragmentList[position]

    /**
     * Appends to the end, so the new page's index is the previous count; nothing checks for
     * duplicates.
     */
    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

}
