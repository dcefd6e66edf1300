/*
 * Keeps the route filter selections in memory and renders them as Algolia filter clauses. Setters
 * and toggles change private fields, and each string getter turns one field into a clause,
 * returning an empty string when that filter is at its default. getAlgoliaFilterString collects
 * the non-empty clauses into a list. getActiveFiltersCount uses the same emptiness tests, so a
 * filter counts only when it would add a clause; sort is the exception and counts whenever it is
 * not LATEST.
 */
package com.welsalor.freeontour.main.routes.filter

import com.welsalor.freeontour.network.model.ApiCountry

class RouteFiltersImpl(): RoutesFilters {

    private val filteredCountries = arrayListOf<ApiCountry>()
    private var filterOnlyFavorite = false
    private var filterSortBy = SortBy.LATEST
    /**
     * Days and distance are held as [min, max]; 1..365 and 1..9000 are the defaults that produce
     * no clause.
     */
    private var filteredDays = intArrayOf(1, 365)
    private var filteredDistance = intArrayOf(1, 9000)

    override fun addCountryFilter(country: ApiCountry) {
        // There is no duplicate check, so adding a country twice keeps two entries, and
        // removeCountryFilter drops only the first.
        filteredCountries.add(country)
    }

    override fun removeCountryFilter(country: ApiCountry) {
        filteredCountries.remove(country)
    }

    /**
     * Matches by ApiCountry equality.
     */
    override fun isCountryFiltered(country: ApiCountry) = filteredCountries.contains(country)

    override fun addOnlyFavoritesFilter() {
        filterOnlyFavorite = true
    }

    override fun removeOnlyFavoritesFilter() {
        filterOnlyFavorite = false
    }

    override fun isOnlyFavoritesFiltered() = filterOnlyFavorite

    override fun setSortByFilter(sortBy: SortBy) {
        filterSortBy = sortBy
    }

    override fun getFilteredCountries() = filteredCountries

    override fun getCountriesFilterString(): String {
        var stringFilter = ""
        // For ids 3 and 7 this builds "(country_ids:3 OR country_ids:7)"; with no countries it
        // returns "".
        if(filteredCountries.isNotEmpty()) stringFilter += "("
        filteredCountries.forEachIndexed { index, apiCountry ->
            stringFilter += "country_ids:" + apiCountry.id
            if(index != filteredCountries.size - 1) stringFilter += " OR "
        }
        if(filteredCountries.isNotEmpty()) stringFilter += ")"
        return stringFilter
    }

    override fun getSortBy(): SortBy = filterSortBy

    override fun getSortByFilterString(): String = filterSortBy.filterName

    override fun getOnlyFavoritesFilterString(favorites: List<Long>): String {
        var stringFilter = ""
        // With the flag on, favorites [5, 9] give "(id:5 OR id:9)", and an empty list is replaced
        // by "id:-1", so a clause is still present; with the flag off the result is "".
        if(filterOnlyFavorite) {
            if(favorites.isNotEmpty()) stringFilter += "("
            favorites.forEachIndexed { index, long ->
                stringFilter += "id:" + long
                if(index != favorites.size - 1) stringFilter += " OR "
            }
            if(favorites.isNotEmpty()) stringFilter += ")"
            if(favorites.isEmpty()) stringFilter = "id:-1"
        }
        return stringFilter
    }

    override fun getActiveFiltersCount(): Int {
        var filtersCount = 0
        // A selected country plus a days range of 2..365 gives a count of 2.
        if(filteredCountries.isNotEmpty()) filtersCount++
        if(filterOnlyFavorite) filtersCount++
        if(filterSortBy != SortBy.LATEST) filtersCount++
        if(getDaysFilterString().isNotEmpty()) filtersCount++
        if(getDistanceFilterString().isNotEmpty()) filtersCount++
        return filtersCount
    }

    override fun setDaysFilter(minDays: Int, maxDays: Int) {
        // Writes into the existing array, so an array already returned by getDaysFilter sees the
        // change; clearFilters instead swaps in new arrays, leaving earlier references with the
        // old values.
        filteredDays[0] = minDays
        filteredDays[1] = maxDays
    }

    override fun getDaysFilter() = filteredDays

    override fun getDaysFilterString(): String {
        return if(filteredDays[0] == 1 && filteredDays[1] == 365) ""
        else "days>=${filteredDays[0]} AND days<=${filteredDays[1]}"
    }

    override fun setDistanceFilter(minDistance: Int, maxDistance: Int) {
        filteredDistance[0] = minDistance
        filteredDistance[1] = maxDistance
    }

    override fun getDistanceFilter() = filteredDistance

    override fun getDistanceFilterString(): String {
        return if(filteredDistance[0] == 1 && filteredDistance[1] == 9000) ""
        else "distance>=${filteredDistance[0]} AND distance<=${filteredDistance[1]}"
    }

    override fun clearFilters() {
        filteredCountries.clear()
        filterOnlyFavorite = false
        filterSortBy = SortBy.LATEST
        filteredDays = intArrayOf(1, 365)
        filteredDistance = intArrayOf(1, 9000)
    }

    override fun getAlgoliaFilterString(
        onlyMy: Boolean,
        userId: Int?,
        favorites: List<Long>
    ): List<String> {
        val filters = mutableListOf<String>()
        // Clauses are added in the order own user, countries, favorites, days, distance; sort is
        // never a clause and instead picks the index via getAlgoliaFilterIndex.
        if(onlyMy) filters.add("user_id:$userId")
        if (getCountriesFilterString().isNotEmpty()) filters.add(getCountriesFilterString())
        if (getOnlyFavoritesFilterString(favorites).isNotEmpty()) filters.add(getOnlyFavoritesFilterString(favorites))
        if (getDaysFilterString().isNotEmpty()) filters.add(getDaysFilterString())
        if (getDistanceFilterString().isNotEmpty()) filters.add(getDistanceFilterString())
        return filters
    }

    override fun getAlgoliaFilterIndex(): String {
        return getSortByFilterString()
    }

}
