package com.welsalor.freeontour.main.profile.favorites

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Serves the given fragment instances as they are; getItem never creates new ones.
 */
class FavoritesPagerAdapter(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>) : FragmentPagerAdapter(fragmentManager) {

    override fun getPageTitle(position: Int): String {
        // Every element of fragmentList must be an AllFavoritesFragment, or this throws
        // ClassCastException.
        return (fragmentList[position] as AllFavoritesFragment).getType() ?: ""
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns the page this adapter holds for [position] in [pager], including one restored by
     * the fragment manager in place of the listed instance.
     */
    fun pageAt(pager: ViewPager, position: Int): AllFavoritesFragment {
        startUpdate(pager)
        val page = instantiateItem(pager, position) as AllFavoritesFragment
        finishUpdate(pager)
        return page
    }
}
