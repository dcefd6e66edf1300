/*
 * Declares the filter state operations for the places list; every call takes an isCamping flag
 * that picks one of two independent filter sets, one for campings and one for pitches. Country,
 * amenity and rating filters are lists edited with add and remove and checked with the is*Filtered
 * calls. Favorites and partners are on/off switches, and sort order is a single value. The
 * get*FilterString methods turn each part into query text, getAlgoliaFilterString gathers that
 * text into one list, and getAlgoliaFilterIndex gives the sort name.
 */
package com.welsalor.freeontour.main.places.filter

import com.welsalor.freeontour.network.model.ApiCountry

interface PlacesFilters {

    //Countries
    fun addCountryFilter(isCamping: Boolean, country: ApiCountry)
    fun removeCountryFilter(isCamping: Boolean, country: ApiCountry)
    fun isCountryFiltered(isCamping: Boolean, country: ApiCountry): Boolean
    fun getCountriesFilterString(isCamping: Boolean): String
    fun getFilteredCountries(isCamping: Boolean): ArrayList<ApiCountry>

    //Amenities
    fun addAmenityFilter(isCamping: Boolean, amenityKey: String?)
    fun removeAmenityFilter(isCamping: Boolean, amenityKey: String?)
    fun isAmenityFiltered(isCamping: Boolean, amenityKey: String?): Boolean
    fun getAmenitiesFilterString(isCamping: Boolean): String
    fun getFilteredAmenities(isCamping: Boolean): ArrayList<String>

    //Ratings
    fun addRatingFilter(isCamping: Boolean, rating: Rating)
    fun removeRatingFilter(isCamping: Boolean, rating: Rating)
    fun isRatingFiltered(isCamping: Boolean, rating: Rating): Boolean
    fun getRatingsFilterString(isCamping: Boolean): String
    fun getFilteredRatings(isCamping: Boolean): ArrayList<Rating>

    //Only favorites
    fun addOnlyFavoritesFilter(isCamping: Boolean)
    fun removeOnlyFavoritesFilter(isCamping: Boolean)
    fun isOnlyFavoritesFiltered(isCamping: Boolean): Boolean
    fun getOnlyFavoritesFilterString(favorites: List<Long>, isCamping: Boolean): String

    //Only partners
    fun addOnlyPartnersFilter(isCamping: Boolean)
    fun removeOnlyPartnersFilter(isCamping: Boolean)
    fun isOnlyPartnersFiltered(isCamping: Boolean): Boolean
    fun getOnlyPartnersFilterString(isCamping: Boolean): String

    //SortBy
    fun setSortByFilter(isCamping: Boolean, sortBy: SortBy)
    fun getSortBy(isCamping: Boolean): SortBy
    fun getSortByFilterString(isCamping: Boolean): String

    /**
     * Counts the active filter choices for the chosen mode.
     */
    fun getActiveFiltersCount(isCamping: Boolean): Int
    fun getAlgoliaFilterIndex(isCamping: Boolean): String
    /**
     * favorites supplies the ids that are used when the only-favorites switch is on.
     */
    fun getAlgoliaFilterString(isCamping: Boolean, favorites: List<Long>): ArrayList<String>

    fun clearFilters(isCamping: Boolean)
}
