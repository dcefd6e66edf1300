/*
 * Lists the route sort orders, each paired with a fixed filter-name string.
 */
package com.welsalor.freeontour.main.routes.filter

enum class SortBy(val filterName: String) {
    LATEST("routes_by_newest_desc"),
    POPULARITY("routes_by_popularity_desc"),
    DISTANCE("routes_by_distance_desc"),
    DURATION("routes_by_duration_desc")
}
