// Stand-in for the Algolia search client: the search parameters the app sets.
package com.algolia.search.saas

import org.json.JSONArray
import org.json.JSONObject

abstract class AbstractQuery {
    class LatLng(val lat: Double, val lng: Double)

    protected val params = JSONObject()

    fun toJson() = JSONObject(params.toString())
}

class Query : AbstractQuery() {
    /** A rectangle given by two opposite corners (the app passes north-east, then south-west). */
    class GeoRect(val p1: LatLng, val p2: LatLng)

    fun setQuery(query: String?) = apply { params.put("query", query ?: "") }
    fun setFilters(filters: String?) = apply { params.put("filters", filters ?: "") }
    fun setPage(page: Int?) = apply { if (page == null) params.remove("page") else params.put("page", page) }
    fun setHitsPerPage(nbHitsPerPage: Int?) = apply { if (nbHitsPerPage == null) params.remove("hitsPerPage") else params.put("hitsPerPage", nbHitsPerPage) }
    fun setFacets(vararg facets: String) = apply { params.put("facets", JSONArray(facets.toList())) }

    fun setInsideBoundingBox(vararg boxes: GeoRect) = apply {
        val array = JSONArray()
        for (box in boxes) array.put(JSONArray(listOf(box.p1.lat, box.p1.lng, box.p2.lat, box.p2.lng)))
        params.put("insideBoundingBox", array)
    }
}
