/*
 * Lets the host activity receive the search result count for a slug.
 */
package com.welsalor.freeontour.main.search.result

interface SearchResultCallback {

    fun onSearchResults(slug: String?, count: Int)
}
