/*
 * Keeps the places filter state in two parallel sets of fields, one used when isCamping is true
 * and the other when it is false, so changes in one mode never touch the other. The mutators
 * append to or remove from plain ArrayLists or flip booleans, and the state lives only in these
 * fields. Each get*FilterString builds one Algolia-style clause from the current lists when it is
 * called, and getAlgoliaFilterString collects the non-empty clauses in a fixed order. The sort
 * choice is kept apart and reaches callers only through getAlgoliaFilterIndex.
 */
package com.welsalor.freeontour.main.places.filter

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiCountry
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PlacesFiltersImpl(private val preferences: Preferences) : PlacesFilters {

    private var filterOnlyFavoriteCampings = false
    private var filterOnlyFavoritePitches = false

    private var filterOnlyPartnerCampings = false
    private var filterOnlyPartnerPitches = false

    /**
     * Selection lists allow duplicates: adding the same item twice stores it twice, and remove
     * drops only one copy per call.
     */
    private val filteredCampingCountries = ArrayList<ApiCountry>()
    private val filteredCampingAmenities = ArrayList<String>()
    private val filteredCampingRatings = ArrayList<Rating>()

    private val filteredPitchCountries = ArrayList<ApiCountry>()
    private val filteredPitchAmenities = ArrayList<String>()
    private val filteredPitchRatings = ArrayList<Rating>()

    /**
     * POPULARITY is the default and does not count as an active filter in getActiveFiltersCount.
     */
    private var filterCampingSortBy = SortBy.POPULARITY
    private var filterPitchSortBy = SortBy.POPULARITY

    /**
     * Starts as "en" and is overwritten with the stored language by the coroutine launched in
     * init.
     */
    private var language = "en"

    init {
        // The launch runs on the main dispatcher after construction returns, so language keeps its
        // initial value for any read made before that coroutine runs.
        GlobalScope.launch(Dispatchers.Main) {
            setLanguage()
        }
    }

    private fun setLanguage() {
        language = preferences.getLanguage()
    }


    override fun addCountryFilter(isCamping: Boolean, country: ApiCountry) {
        if (isCamping) filteredCampingCountries.add(country)
        else           filteredPitchCountries.add(country)
    }

    override fun removeCountryFilter(isCamping: Boolean, country: ApiCountry) {
        if (isCamping) filteredCampingCountries.remove(country)
        else           filteredPitchCountries.remove(country)
    }

    override fun isCountryFiltered(isCamping: Boolean, country: ApiCountry): Boolean {
        return if (isCamping) filteredCampingCountries.contains(country)
               else           filteredPitchCountries.contains(country)
    }

    override fun addAmenityFilter(isCamping: Boolean, amenityKey: String?) {
        // Null and empty keys are ignored here, whereas removeAmenityFilter skips only null.
        if (!amenityKey.isNullOrEmpty()) {
            if (isCamping) filteredCampingAmenities.add(amenityKey)
            else           filteredPitchAmenities.add(amenityKey)
            // The logged array is built with an empty favorites list, so when only-favorites is on
            // the log shows the id:-1 clause rather than the real favorites.
            log("addAmenityFilter $amenityKey: ${getAlgoliaFilterString(isCamping, ArrayList())}")
        }
    }

    override fun removeAmenityFilter(isCamping: Boolean, amenityKey: String?) {
        if (amenityKey != null) {
            if (isCamping) filteredCampingAmenities.remove(amenityKey)
            else           filteredPitchAmenities.remove(amenityKey)
        }
    }

    /**
     * A null key is never found, because addAmenityFilter stores only non-empty keys.
     */
    override fun isAmenityFiltered(isCamping: Boolean, amenityKey: String?): Boolean {
        return if (isCamping) filteredCampingAmenities.contains(amenityKey)
        else                  filteredPitchAmenities.contains(amenityKey)
    }

    override fun addRatingFilter(isCamping: Boolean, rating: Rating) {
        if (isCamping) filteredCampingRatings.add(rating)
        else           filteredPitchRatings.add(rating)
    }

    override fun removeRatingFilter(isCamping: Boolean, rating: Rating) {
        if (isCamping) filteredCampingRatings.remove(rating)
        else           filteredPitchRatings.remove(rating)
    }

    override fun isRatingFiltered(isCamping: Boolean, rating: Rating): Boolean {
        return if (isCamping) filteredCampingRatings.contains(rating)
               else           filteredPitchRatings.contains(rating)
    }

    override fun addOnlyFavoritesFilter(isCamping: Boolean) {
        if (isCamping) filterOnlyFavoriteCampings = true
        else           filterOnlyFavoritePitches = true
    }

    override fun removeOnlyFavoritesFilter(isCamping: Boolean) {
        if (isCamping) filterOnlyFavoriteCampings = false
        else           filterOnlyFavoritePitches = false
    }

    override fun isOnlyFavoritesFiltered(isCamping: Boolean): Boolean {
        return if (isCamping) filterOnlyFavoriteCampings
        else                  filterOnlyFavoritePitches
    }

    override fun addOnlyPartnersFilter(isCamping: Boolean) {
        if (isCamping) filterOnlyPartnerCampings = true
        else           filterOnlyPartnerPitches = true
    }

    override fun removeOnlyPartnersFilter(isCamping: Boolean) {
        if (isCamping) filterOnlyPartnerCampings = false
        else           filterOnlyPartnerPitches = false
    }

    override fun setSortByFilter(isCamping: Boolean, sortBy: SortBy) {
        if (isCamping) filterCampingSortBy = sortBy
        else           filterPitchSortBy = sortBy
    }

    override fun isOnlyPartnersFiltered(isCamping: Boolean): Boolean {
        return if (isCamping) filterOnlyPartnerCampings
        else                  filterOnlyPartnerPitches
    }

    /**
     * Joins the chosen countries with OR, so a place in any of them matches. Ids 3 and 7 give
     * (country_id:3 OR country_id:7), and an empty list gives an empty string.
     */
    override fun getCountriesFilterString(isCamping: Boolean): String {
        var filter = ""
        val countries = getFilteredCountries(isCamping)
        if (countries.isNotEmpty()) {
            filter += "("
        }
        countries.forEachIndexed { index, country ->
            filter += "country_id:${country.id}"
            if (index != countries.size - 1) {
                filter += " OR "
            }
        }
        if (countries.isNotEmpty()) {
            filter += ")"
        }
        return filter
    }

    /**
     * Joins amenities with AND, so a place must have every chosen amenity. Keys x and y give
     * (amenities_algolia:x AND amenities_algolia:y).
     */
    override fun getAmenitiesFilterString(isCamping: Boolean): String {
        var filter = ""
        val amenities = getFilteredAmenities(isCamping)
        if (amenities.isNotEmpty()) {
            filter += "("
        }
        amenities.forEachIndexed { index, amenity ->
            filter += "amenities_algolia:$amenity"
            if (index != amenities.size - 1) {
                filter += " AND "
            }
        }
        if (amenities.isNotEmpty()) {
            filter += ")"
        }
        return filter
    }

    override fun getRatingsFilterString(isCamping: Boolean): String {
        var filter = ""
        val ratings = getFilteredRatings(isCamping)
        if (ratings.isNotEmpty()) {
            filter += "("
        }
        // The star value is the enum ordinal plus one, so THREE_STARS becomes 3. Campings match on
        // rating_avg_overall_rounded and pitches on rating_general_rounded, and several ratings
        // are joined with OR.
        ratings.forEachIndexed { index, rating ->
            filter += if (isCamping) "rating_avg_overall_rounded:${rating.ordinal + 1}"
                      else           "rating_general_rounded:${rating.ordinal + 1}"
            if (index != ratings.size - 1) {
                filter += " OR "
            }
        }
        if (ratings.isNotEmpty()) {
            filter += ")"
        }
        return filter
    }

    /**
     * Returns the live backing list, not a copy, so a caller that edits the result changes the
     * stored filters directly.
     */
    override fun getFilteredCountries(isCamping: Boolean): ArrayList<ApiCountry> {
        return if (isCamping) filteredCampingCountries
               else           filteredPitchCountries
    }

    override fun getFilteredAmenities(isCamping: Boolean): ArrayList<String> {
        return if (isCamping) filteredCampingAmenities
               else           filteredPitchAmenities
    }

    override fun getFilteredRatings(isCamping: Boolean): ArrayList<Rating> {
        return if (isCamping) filteredCampingRatings
               else           filteredPitchRatings
    }

    override fun getSortBy(isCamping: Boolean): SortBy {
        return if (isCamping) filterCampingSortBy
               else           filterPitchSortBy
    }

    /**
     * Delegates to the enum constant, which maps the sort choice and mode to a name such as
     * pitches_by_rating_desc.
     */
    override fun getSortByFilterString(isCamping: Boolean): String {
        val sortBy = if (isCamping) filterCampingSortBy
                     else           filterPitchSortBy
        return sortBy.getString(isCamping)
    }

    override fun getOnlyFavoritesFilterString(favorites: List<Long>, isCamping: Boolean): String {
        var filter = ""
        // Produces a clause only when the switch for the chosen mode is on. Favorites [5, 9] give
        // (id:5 OR id:9), and an empty list gives the id:-1 clause instead.
        if ((isCamping && filterOnlyFavoriteCampings) || (!isCamping && filterOnlyFavoritePitches)) {
            if (favorites.isNotEmpty()) {
                filter += "("
            }
            var index = 0
            favorites.forEach { id ->
                filter += "id:$id"
                if (index != favorites.size - 1) {
                    filter += " OR "
                }
                index++
            }
            if (favorites.isNotEmpty()) {
                filter += ")"
            }
            // no favorites: match nothing
            if (favorites.isEmpty()) {
                filter += "id:-1"
            }
        }
        return filter
    }

    /**
     * Yields partner:true for campings or special_pitch:1 for pitches when that mode's partner
     * switch is on, and an empty string otherwise.
     */
    override fun getOnlyPartnersFilterString(isCamping: Boolean): String {
        var filter = ""
        if (isCamping && filterOnlyPartnerCampings) {
            filter = "partner:true"
        } else if (!isCamping || filterOnlyPartnerCampings) {
            if (!isCamping && filterOnlyPartnerPitches) {
                filter = "special_pitch:1"
            } else if (!isCamping || filterOnlyPartnerPitches) {

            }
        }
        return filter
    }


    /**
     * Each country, amenity and rating entry counts once, each switch that is on adds one, and a
     * sort other than POPULARITY adds one. For example, 2 countries, 1 amenity, favorites on and
     * RATINGS sort give 2 + 1 + 0 + 1 + 0 + 1 = 5.
     */
    override fun getActiveFiltersCount(isCamping: Boolean): Int {
        return if (isCamping) {
            var count = filteredCampingCountries.size + filteredCampingAmenities.size + filteredCampingRatings.size +
                    (if (filterOnlyFavoriteCampings) 1 else 0) + (if (filterOnlyPartnerCampings) 1 else 0)
            if (filterCampingSortBy != SortBy.POPULARITY) {
                count++
            }
            count
        } else {
            var count = filteredPitchCountries.size + filteredPitchAmenities.size + filteredPitchRatings.size +
                    (if (filterOnlyFavoritePitches) 1 else 0) + (if (filterOnlyPartnerPitches) 1 else 0)
            if (filterPitchSortBy != SortBy.POPULARITY) {
                count++
            }
            count
        }
    }

    /**
     * Returns the chosen mode to the filter state of a new instance: empty lists, both switches
     * off and POPULARITY sort.
     */
    override fun clearFilters(isCamping: Boolean) {
        if (isCamping) {
            filteredCampingCountries.clear()
            filteredCampingAmenities.clear()
            filteredCampingRatings.clear()
            filterOnlyFavoriteCampings = false
            filterOnlyPartnerCampings = false
            filterCampingSortBy = SortBy.POPULARITY
            filteredCampingRatings.clear()
        } else {
            filteredPitchCountries.clear()
            filteredPitchAmenities.clear()
            filteredPitchRatings.clear()
            filterOnlyFavoritePitches = false
            filterOnlyPartnerPitches = false
            filterPitchSortBy = SortBy.POPULARITY
            filteredPitchRatings.clear()
        }
    }

    /**
     * Each non-empty clause becomes its own element, in the order partners, favorites, countries,
     * amenities, ratings. With nothing selected the list is empty, and sort order never appears
     * here.
     */
    override fun getAlgoliaFilterString(isCamping: Boolean, favorites: List<Long>): ArrayList<String> {
        val array = ArrayList<String>()
        if (getOnlyPartnersFilterString(isCamping).isNotEmpty()) {
            array.add(getOnlyPartnersFilterString(isCamping))
        }
        if (getOnlyFavoritesFilterString(favorites, isCamping).isNotEmpty()) {
            array.add(getOnlyFavoritesFilterString(favorites, isCamping))
        }
        if (getCountriesFilterString(isCamping).isNotEmpty()) {
            array.add(getCountriesFilterString(isCamping))
        }
        if (getAmenitiesFilterString(isCamping).isNotEmpty()) {
            array.add(getAmenitiesFilterString(isCamping))
        }
        if (getRatingsFilterString(isCamping).isNotEmpty()) {
            array.add(getRatingsFilterString(isCamping))
        }
        log("Algolia filter string: $array")
        return array
    }

    /**
     * Returns the sort name from getSortByFilterString, which depends only on the sort choice and
     * not on any other filter.
     */
    override fun getAlgoliaFilterIndex(isCamping: Boolean): String {
        return getSortByFilterString(isCamping)
    }
}
