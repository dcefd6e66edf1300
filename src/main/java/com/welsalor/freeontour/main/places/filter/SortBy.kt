/*
 * Sort choices; each constant's getString returns its own name for campings or pitches, and
 * PlacesFiltersImpl hands that name out as the filter index.
 */
package com.welsalor.freeontour.main.places.filter

enum class SortBy(val filterName: String) {

    POPULARITY("") {
        override fun getString(isCamping: Boolean): String {
            return if (isCamping) "campings_by_popularity_desc"
                   else           "pitches_by_popularity_desc"
        }
    },
    RATINGS("rating") {
        override fun getString(isCamping: Boolean): String {
            return if (isCamping) "campings_by_rating_desc"
                   else           "pitches_by_rating_desc"
        }
    };

    abstract fun getString(isCamping: Boolean): String
}
