/*
 * Sets out the contract between the route filter screen and its presenter. The View side pushes
 * values into widgets: slider thumbs and labels, the sort choice, the favorites check and list
 * refreshes. The Presenter side takes user input and list binding callbacks, and through
 * Authorisation tells the screen whether to offer favorites.
 */
package com.welsalor.freeontour.main.routes.filter

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiCountry
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import io.apptik.widget.MultiSlider

import java.util.ArrayList

interface RouteFilterMvp {
    interface View : BaseView {
        fun showLoadingCountries(show: Boolean)
        fun updateDaysSlider(startDay: Int, endDay: Int)
        fun updateDistanceSlider(min: Int, max: Int)
        fun updateDaysSliderText(text: String)
        fun updateDistanceSliderText(text: String)
        fun updateSortByStatus(sortBy: SortBy)
        fun updateOnlyFavoritesStatus(onlyFavoritesFiltered: Boolean)
        fun updateAdapterData()
        fun refreshSelectedCountriesFlags()
        fun enableFavoritesFilterIfAuthorised()
    }

    interface Presenter : BasePresenter<View>, Authorisation {
        fun onLanguagesItemBind(viewHolder: GroupieViewHolder, position: Int)
        fun onLanguagesHeaderBind(viewHolder: GroupieViewHolder, position: Int)
        fun onLanguageSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean)
        /**
         * The position counts from the first language row: the click listener subtracts the
         * group's adapter position and one for its header.
         */
        fun onLanguageItemCheck(checked: Boolean, position: Int)
        fun setDaysSliderValues(multiSlider: MultiSlider?)
        fun setDistanceSliderValues(multiSlider: MultiSlider?)
        fun clearFilters()
        /**
         * Nullable because the screen passes null when no SortBy ordinal matches the spinner
         * position.
         */
        fun onSortBySelected(sortBy: SortBy?)
        fun getLanguages(): ArrayList<ApiCountry>
        fun onFavoritesOnlyClicked(checked: Boolean)
    }
}
