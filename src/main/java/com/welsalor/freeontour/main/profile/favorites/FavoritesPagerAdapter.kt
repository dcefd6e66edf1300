package com.welsalor.freeontour.main.profile.favorites

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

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
}
