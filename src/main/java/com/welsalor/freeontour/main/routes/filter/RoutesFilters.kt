/*
 * Declares the contract for the shared route filter state, which RouteFilterPresenter writes and
 * reads and which RouteFiltersImpl keeps in memory. It groups mutators used by the filter screen,
 * getters that report the current selections, and builders that render those selections as query
 * strings. clearFilters returns every selection to its default.
 */
package com.welsalor.freeontour.main.routes.filter

import com.welsalor.freeontour.network.model.ApiCountry

interface RoutesFilters {
    fun addCountryFilter(country: ApiCountry)
    fun removeCountryFilter(country: ApiCountry)
    fun setDaysFilter(minDays: Int, maxDays: Int)
    fun setDistanceFilter(minDistance: Int, maxDistance: Int)
    fun isCountryFiltered(country: ApiCountry): Boolean
    fun addOnlyFavoritesFilter()
    fun removeOnlyFavoritesFilter()
    fun isOnlyFavoritesFiltered(): Boolean
    fun setSortByFilter(sortBy: SortBy)
    fun getFilteredCountries() : ArrayList<ApiCountry>
    fun getCountriesFilterString() : String
    fun getOnlyFavoritesFilterString(favorites: List<Long>) : String
    fun getSortBy() : SortBy
    fun getSortByFilterString() : String
    fun getActiveFiltersCount() : Int
    fun getDaysFilter(): IntArray
    fun getDistanceFilter(): IntArray
    fun getDaysFilterString(): String
    fun getDistanceFilterString(): String
    fun clearFilters()

    /**
     * Returns one string per active filter, for the caller to combine, and the index name reflects
     * the chosen sort.
     */
    fun getAlgoliaFilterString(onlyMy: Boolean, userId: Int?, favorites: List<Long>): List<String>
    fun getAlgoliaFilterIndex(): String
}
