/*
 * Shows the filter screen for places and forwards every user choice to an injected presenter,
 * which pushes state back through the View callbacks. The isCamping flag, read from the fragment
 * arguments, decides whether the list uses CampingFilterAdapter or PitchFilterAdapter, and every
 * later adapter call casts to the type that flag chose. Star-rating checkboxes, the partner and
 * favorites toggles, and the sort spinner each report their new state to the presenter. The
 * presenter learns the mode through setInfo before the adapters are built and is attached only
 * after all views and listeners are wired.
 */
package com.welsalor.freeontour.main.places.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.models.LanguageConfiguration

import kotlinx.android.synthetic.main.fragment_camping_filter.*

import org.koin.android.ext.android.inject

/**
 * Acts as the MVP view and as the listener for the sort spinner's selections.
 */
class CampingFilterFragment : BaseFragment(), CampingFilterMvp.View, AdapterView.OnItemSelectedListener {

    override val presenter: CampingFilterMvp.Presenter by inject()
    /**
     * Stays false until the spinner's first selection callback has been consumed.
     */
    private var isSpinnerInitialized = false
    /**
     * Set from the arguments; when the arguments or the key are absent it stays false and the
     * pitch variant is used.
     */
    var isCamping = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camping_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()

        arguments?.let {
            isCamping = it.getBoolean(BUNDLE_IS_CAMPING)
        }

        // Runs before the adapters are created, since both adapters are handed the same presenter.
        presenter.setInfo(isCamping)

        with(recycler_camping_filter) {
            layoutManager = LinearLayoutManager(this@CampingFilterFragment.context)
            adapter = if (isCamping) {
                CampingFilterAdapter(presenter)
            } else {
                PitchFilterAdapter(presenter)
            }
            // Lets the list scroll together with its parent instead of on its own.
            isNestedScrollingEnabled = false
        }

        // Click listeners run after the checkbox has toggled, so isChecked is already the new
        // state sent to the presenter.
        check_camping_filter_1.setOnClickListener { presenter.onRating1Clicked(check_camping_filter_1.isChecked) }
        check_camping_filter_2.setOnClickListener { presenter.onRating2Clicked(check_camping_filter_2.isChecked) }
        check_camping_filter_3.setOnClickListener { presenter.onRating3Clicked(check_camping_filter_3.isChecked) }
        check_camping_filter_4.setOnClickListener { presenter.onRating4Clicked(check_camping_filter_4.isChecked) }
        check_camping_filter_5.setOnClickListener { presenter.onRating5Clicked(check_camping_filter_5.isChecked) }
        text_camping_filter_only_partner_title.setOnClickListener { presenter.onPartnersOnlyClicked(text_camping_filter_only_partner_title.isChecked) }
        // For unauthorised users the favorites toggle is hidden and gets no listener.
        enableFavoritesFilterIfAuthorised()

        context?.let { context ->
            ArrayAdapter.createFromResource(
                context,
                R.array.sort_by_places,
                R.layout.simple_spinner_item
            )
                .also { adapter ->
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                    text_camping_filter_sort_spinner.adapter = adapter
                    // Assigning the adapter can fire an initial onItemSelected, which
                    // isSpinnerInitialized is there to absorb.
                    text_camping_filter_sort_spinner.onItemSelectedListener = this
                }
        }

        // Attaching last means any updates the presenter pushes on attach reach views that are
        // already wired.
        presenter.onAttach(this)
    }

    /**
     * Inside MainActivity the filter is closed through the activity; in any other host the
     * fragment's own exit is used.
     */
    private fun exitIfNoFragment() {
        if (activity is MainActivity) {
            (activity as MainActivity).closeFilter()
        } else {
            exit()
        }
    }

    private fun initToolbar() {
        toolbar.inflateMenu(R.menu.menu_filter)
        toolbar.setNavigationOnClickListener { exitIfNoFragment() }
        // Both menu items consume the click by returning true; the filter action only closes the
        // screen, while clear leaves resetting state to the presenter.
        toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.action_filter -> {
                    exitIfNoFragment()
                }
                R.id.action_clear -> {
                    presenter.clearFilters()
                }
            }

            return@setOnMenuItemClickListener true
        }
        toolbar.setNavigationIcon(R.drawable.ic_close)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Ignore the initial selection fired when the spinner gets its adapter
        if (!isSpinnerInitialized) {
            isSpinnerInitialized = true
            return
        }

        // The spinner position is matched to a SortBy ordinal, so position 1 gives the second enum
        // constant; a position with no matching constant sends null.
        presenter.onSortBySelected(SortBy.values().find { it.ordinal == position })
    }

    override fun onNothingSelected(parent: AdapterView<*>?) { }

    /**
     * Only POPULARITY and RATINGS move the spinner, to positions 0 and 1; null or any other value
     * leaves it as it is.
     */
    override fun updateSortByStatus(sortBy: SortBy?) {
        when(sortBy) {
            SortBy.POPULARITY -> text_camping_filter_sort_spinner.setSelection(0)
            SortBy.RATINGS -> text_camping_filter_sort_spinner.setSelection(1)
            else -> { }
        }
    }

    override fun updateOnlyFavoritesStatus(onlyFavoritesFiltered: Boolean) {
        text_camping_filter_only_favorites_title.isChecked = onlyFavoritesFiltered
    }

    override fun updateOnlyPartnersStatus(onlyPartnersFiltered: Boolean) {
        text_camping_filter_only_partner_title.isChecked = onlyPartnersFiltered
    }

    /**
     * The ?. calls skip the update when the synthetic view lookup returns null; the progress bar
     * and the list are always shown opposite each other.
     */
    override fun showLoadingAmenities(show: Boolean) {
        progress_camping_filter?.show(show)
        recycler_camping_filter?.show(!show)
    }

    /**
     * The cast matches the adapter chosen in onViewCreated, so isCamping must not change after the
     * view is created.
     */
    override fun updateAdapterData() {
        if (isCamping) {
            (recycler_camping_filter.adapter as CampingFilterAdapter).updateData()
        } else {
            (recycler_camping_filter.adapter as PitchFilterAdapter).updateData()
        }
    }

    /**
     * Country flags and locations exist in both adapters; the remaining sections are refreshed
     * only for the adapter that has them.
     */
    override fun refreshAmenities() {
        refreshSelectedCountriesFlags()
        refreshSelectedLocations()
        if (isCamping) {
            refreshSelectedPitchInfo()
            refreshSelectedRecreations()
            refreshSelectedCampsites()
            refreshSelectedDistance()
            refreshSelectedKids()
            refreshSelectedPets()
        } else {
            refreshSelectedFacilities()
        }
    }

    override fun refreshSelectedCountriesFlags() {
        if (isCamping) {
            (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedLanguagesFlags()
        } else {
            (recycler_camping_filter.adapter as PitchFilterAdapter).refreshSelectedLanguagesFlags()
        }
    }

    override fun refreshSelectedLocations() {
        if (isCamping) {
            (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedLocations()
        } else {
            (recycler_camping_filter.adapter as PitchFilterAdapter).refreshSelectedLocations()
        }
    }

    /**
     * Casts without checking isCamping, so this is only valid in pitch mode; the camping-only
     * refreshers below need camping mode.
     */
    override fun refreshSelectedFacilities() {
        (recycler_camping_filter.adapter as PitchFilterAdapter).refreshSelectedFacilities()
    }

    override fun refreshSelectedPitchInfo() {
        (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedPitchInfo()
    }

    override fun refreshSelectedRecreations() {
        (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedRecreations()
    }

    override fun refreshSelectedKids() {
        (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedKids()
    }

    override fun refreshSelectedPets() {
        (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedPets()
    }

    override fun refreshSelectedCampsites() {
        (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedCampsites()
    }

    override fun refreshSelectedDistance() {
        (recycler_camping_filter.adapter as CampingFilterAdapter).refreshSelectedDistance()
    }

    /**
     * An empty list unchecks all five boxes; a non-empty list only checks the listed ratings and
     * leaves the other boxes in their current state.
     */
    override fun updateRatingsStatus(ratings: ArrayList<Rating>) {
        if (ratings.isEmpty()) {
            check_camping_filter_1.isChecked = false
            check_camping_filter_2.isChecked = false
            check_camping_filter_3.isChecked = false
            check_camping_filter_4.isChecked = false
            check_camping_filter_5.isChecked = false
        }

        ratings.forEach { rating ->
            when (rating) {
                Rating.ONE_STAR -> check_camping_filter_1.isChecked = true
                Rating.TWO_STARS -> check_camping_filter_2.isChecked = true
                Rating.THREE_STARS -> check_camping_filter_3.isChecked = true
                Rating.FOUR_STARS -> check_camping_filter_4.isChecked = true
                Rating.FIVE_STARS -> check_camping_filter_5.isChecked = true
            }
        }
    }

    /**
     * Relies on the presenter's authorisation check at the moment onViewCreated runs; the result
     * is not re-evaluated here.
     */
    override fun enableFavoritesFilterIfAuthorised() {
        if (presenter.isAuthorised()) {
            text_camping_filter_only_favorites_title.setOnClickListener { presenter.onFavoritesOnlyClicked(text_camping_filter_only_favorites_title.isChecked) }
        } else {
            text_camping_filter_only_favorites_title.visibility = View.GONE
        }
    }

    /**
     * Returns null when the fragment has no context.
     */
    override fun getLanguageConfiguration(): LanguageConfiguration? = context?.getLanguageConfigurationFromFile()

    override fun hidePartnerFilter() {
        text_camping_filter_only_partner_title.show(false)
    }

    companion object {
        /**
         * Key under which the caller stores the camping flag in the fragment arguments.
         */
        @JvmStatic
        private val BUNDLE_IS_CAMPING = "bundle_is_camping"
    }

}
