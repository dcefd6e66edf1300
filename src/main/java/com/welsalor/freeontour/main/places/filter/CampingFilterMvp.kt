/*
 * Declares the contract between the camping filter list and its presenter. The presenter receives
 * bind, check and expand callbacks from the list's view holders and supplies amenity and language
 * data. The view is told to redraw a section's selection or to set a single control's status.
 * Click listeners in this package read a row's checkbox and call the matching check method with
 * the row's index inside its section. Presenter extends BasePresenter typed on View and adds
 * Authorisation; View adds Language.
 */
package com.welsalor.freeontour.main.places.filter

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.base.Language
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiCountry
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import java.util.ArrayList

interface CampingFilterMvp {

    /**
     * Bind methods get the raw view holder plus its adapter position so the presenter fills the
     * row itself, while check methods get the checkbox state read at click time.
     */
    interface Presenter: BasePresenter<View>, Authorisation {
        fun onCampsiteHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onCampsiteItemBind(viewHolder: GroupieViewHolder, position: Int)
        /**
         * CampsiteClickListener passes the index inside the campsite group: adapter position minus
         * the group's adapter position minus one, so the first row after the group start is 0.
         */
        fun onCampsiteItemCheck(itemChecked: Boolean, position: Int)
        fun onLanguagesItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onLanguagesHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        /**
         * Called both from the camping list and from the pitch filter list, each computing the
         * index against its own adapter's language group.
         */
        fun onLanguageItemCheck(checked: Boolean, position: Int)
        fun onRecreationHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onRecreationItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onRecreationItemCheck(itemChecked: Boolean, position: Int)
        /**
         * Each expand callback gets the holder of the section row that was toggled and whether
         * that section is now open.
         */
        fun onRecreationSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onCampsiteSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onDistanceSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onKidsSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onPetsSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onLanguageSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onLocationSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onPitchSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onPitchLocationSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onPitchFacilitiesSectionExpanded(groupieViewHolder: GroupieViewHolder, expanded: Boolean)
        fun onDistanceHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onDistanceItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onDistanceItemCheck(checked: Boolean, position: Int)
        fun onKidsHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onKidsItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onKidsItemCheck(checked: Boolean, position: Int)
        fun onLocationHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onLocationItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onLocationItemCheck(checked: Boolean, position: Int)
        fun onPetsHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onPetsItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onPetsItemCheck(checked: Boolean, position: Int)
        /**
         * The flag is the checked state of the toggle that was clicked.
         */
        fun onFavoritesOnlyClicked(checked: Boolean)
        fun onPartnersOnlyClicked(checked: Boolean)
        /**
         * Both amenity getters may return null, so callers must handle the case where nothing is
         * available.
         */
        fun getCampingAmenities(): ApiCampingFilterAmenities?
        fun getPitchAmenities(): ApiPitchFilterAmenities?
        fun onRating1Clicked(checked: Boolean)
        fun onRating2Clicked(checked: Boolean)
        fun onRating3Clicked(checked: Boolean)
        fun onRating4Clicked(checked: Boolean)
        fun onRating5Clicked(checked: Boolean)
        fun onPitchHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onPitchItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onPitchItemCheck(checked: Boolean, position: Int)
        fun onPitchFacilitiesHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onPitchFacilitiesItemBind(viewHolder: GroupieViewHolder, position: Int)
        /**
         * PitchFilterFacilitiesClickListener computes this index against PitchFilterAdapter's
         * facilities group, not the camping adapter.
         */
        fun onPitchFacilitiesItemCheck(checked: Boolean, position: Int)
        fun onPitchLocationHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onPitchLocationItemBind(viewHolder: GroupieViewHolder, position: Int)
        /**
         * The index comes from PitchFilterAdapter's location group, separate from the camping
         * list's location group used by onLocationItemCheck.
         */
        fun onPitchLocationItemCheck(checked: Boolean, position: Int)
        fun getLanguages(): ArrayList<ApiCountry>
        fun setInfo(isCamping: Boolean)
        /**
         * A null value is accepted here.
         */
        fun onSortBySelected(sortBy: SortBy?)
        fun clearFilters()
    }

    /**
     * Each refreshSelected method redraws one section's checked rows, and each update method
     * pushes one value into its control.
     */
    interface View : BaseView, Language {
        fun updateAdapterData()
        fun enableFavoritesFilterIfAuthorised()
        fun showLoadingAmenities(show: Boolean)
        fun refreshAmenities()
        fun hidePartnerFilter()
        fun refreshSelectedCampsites()
        fun refreshSelectedFacilities()
        fun refreshSelectedRecreations()
        fun refreshSelectedKids()
        fun refreshSelectedPets()
        fun refreshSelectedDistance()
        fun refreshSelectedLocations()
        fun updateSortByStatus(sortBy: SortBy?)
        fun updateOnlyFavoritesStatus(favoritesOnly: Boolean)
        fun updateOnlyPartnersStatus(onlyPartners: Boolean)
        /**
         * Receives the whole list of ratings in a single call.
         */
        fun updateRatingsStatus(mutableList: ArrayList<Rating>)
        fun refreshSelectedPitchInfo()
        fun refreshSelectedCountriesFlags()
    }
}
