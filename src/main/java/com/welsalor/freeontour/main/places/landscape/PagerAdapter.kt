/*
 * Backs a two-page pager: position 0 shows the camping list fragment and any other position shows
 * the pitch list fragment. Both fragments are built once, told apart by the "bundle_is_camping"
 * argument, and reused by getItem. Reloaded search results are forwarded to the matching fragment,
 * and tab views are logged as events.
 */
package com.welsalor.freeontour.main.places.landscape

import android.content.Context
import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.landscape.list.PlacesListFragment
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch

class PagerAdapter(
    fragmentManager: FragmentManager,
    val firebaseLogging: FirebaseLogging,
    val context: Context?,
) : FragmentStatePagerAdapter(fragmentManager) {

    var campingFragment: PlacesListFragment = PlacesListFragment().addToBundle("bundle_is_camping", true) as PlacesListFragment
    var pitchFragment: PlacesListFragment = PlacesListFragment().addToBundle("bundle_is_camping", false) as PlacesListFragment
    private var currentIndex = 0

    override fun getItem(position: Int): Fragment =
        when (position) {
            0 -> campingFragment
            else -> pitchFragment
        }

    /**
     * Returning null means the adapter itself keeps no page state across recreation.
     */
    override fun saveState(): Parcelable? = null

    override fun getCount(): Int = 2

    fun onCampingReload(campings: List<ApiSearchCamping>, placesPresenter: PlacesTabletMvp.Presenter) {
        campingFragment.onCampingReload(campings, placesPresenter)
    }

    fun onPitcheReload(pitches: List<ApiSearchPitch>, placesPresenter: PlacesTabletMvp.Presenter) {
        pitchFragment.onPitchesReload(pitches, placesPresenter)
    }

    /**
     * POSITION_NONE makes every data-set change remove the current pages and rebuild them through
     * getItem.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun getPageTitle(position: Int): String? =
        when (position) {
            // With a null context, the title is null.
            0 -> context?.getString(R.string.tab_camping_place)
            else -> context?.getString(R.string.tab_unit_place)
        }

    fun sendFirebaseEvent(position: Int) {
        currentIndex = position
        firebase(position)
    }

    fun firebase(position: Int) {
        // Positions other than 0 and 1 log nothing.
        when (position) {
            0 -> firebaseLogging.logEvent("campings", "view_index", Bundle())
            1 -> firebaseLogging.logEvent("pitches", "view_index", Bundle())
        }
    }
}
