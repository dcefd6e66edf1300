/*
 * Runs a place search and holds its results as either pitches or campings, depending on the mode
 * set by setIsCamping. searchPlace replaces the current list with a fresh query, and loadNextPage
 * appends further pages for the stored query. Both run as coroutines on the main dispatcher under
 * one shared Job. The list adapter asks this presenter for counts, row types, bindings and clicks.
 * Row 0 is a header, row n maps to list index n - 1, and a trailing loader row appears while a
 * page is loading.
 */
package com.welsalor.freeontour.main.places.search

import android.content.Context

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlaceResultPresenter(
    private val search: SearchManager,
    private val context: Context,
    private val preferences: Preferences
) : AbsBasePresenter<PlaceResultMvp.View>(), PlaceResultMvp.Presenter {
    private val job = Job()

    /**
     * True only while loadNextPage is fetching; it blocks further page requests and adds the
     * loader row to the item count.
     */
    private var isLoading = false
    private var isCamping = false
    private var dataCamping: MutableList<ApiSearchCamping> = mutableListOf()
    private var dataPitch: MutableList<ApiSearchPitch> = mutableListOf()
    /**
     * Last non-null query, which loadNextPage reuses for the following pages.
     */
    private var queryString = ""

    override fun searchPlace(query: String?) = GlobalScope.launch(Dispatchers.Main + job) {
        // A null query does nothing, so the lists and the view stay as they were.
        query ?: return@launch
        queryString = query
        showProgress(true)
        if (!isCamping) {
            val result =
                search.searchPitches(queryString, forceRefresh = true)
            dataPitch.clear()
            dataPitch.addAll(result)
        } else {
            val result =
                search.searchCampings(queryString, forceRefresh = true)
            dataCamping.clear()
            dataCamping.addAll(result)
        }
        showProgress(false)
        // Only the list for the current mode decides whether the empty view is shown.
        if (isCamping && dataCamping.isEmpty() || !isCamping && dataPitch.isEmpty()) {
            view?.showEmptyView(true)
        } else {
            view?.showEmptyView(false)
        }
        view?.notifyDataSetChanged()
    }

    override fun loadNextPage() {
        GlobalScope.launch(Dispatchers.Main + job) {
            isLoading = true
            if (!isCamping) {
                // The same query with forceRefresh = false fetches the next page; an empty result
                // leaves the list unchanged.
                val result = search.searchPitches(queryString, forceRefresh = false)
                if (result.isNotEmpty()) {
                    dataPitch.addAll(result)
                }
            } else {
                val result =
                    search.searchCampings(queryString, forceRefresh = false)
                if (result.isNotEmpty()) {
                    dataCamping.addAll(result)
                }
            }
            isLoading = false
            view?.notifyDataSetChanged()
        }
    }

    override fun shouldLoadNextPage(): Boolean {
        val type =
            if (isCamping) {
                "campings"
            } else {
                "pitches"
            }
        // Paging is allowed only when the manager reports more records for the current type and no
        // page is already being fetched.
        return search.hasMoreToSearch(type) && !isLoading
    }

    override fun setIsCamping(isCamping: Boolean) {
        this.isCamping = isCamping
    }

    override fun onBindItem(presenterView: PlaceResultMvp.Item, position: Int) {
        val type =
            if (isCamping) {
                "campings"
            } else {
                "pitches"
            }
        // size is the total record count reported by the manager, which the header shows, and not
        // the number of records loaded so far.
        val size = search.getNumberOfSearchRecords(type)
        // Position 0 is the header; items start at position 1
        if (position == 0) {
            presenterView.setTitleText("$size ${context.getString(R.string.nav_places)}")
        } else {
            // Binds only when position - 1 is below that total; with a total of 40, position 5
            // binds list index 4.
            if (size > position - 1) {
                var image = ""
                var description = ""
                var title = ""
                var stars = 0f
                if (this.isCamping) {
                    val item = dataCamping[position - 1]
                    val photos = item.photos
                    if (!photos.isNullOrEmpty()) {
                        image = photos.first()
                    }
                    description = item.getCurrentTranslation(preferences.getLanguage())?.address ?: ""
                    title = item.name ?: ""
                    stars = item.ratingAvgOverall
                } else {
                    val itemPitch = dataPitch[position - 1]
                    // The image prefers the single photo field, then the first photo's medium URL,
                    // then an empty string.
                    image = itemPitch.photo ?: itemPitch.photos?.firstOrNull()?.urls?.medium ?: ""
                    description = itemPitch.getCurrentTranslation(preferences.getLanguage())?.address ?: ""
                    title = itemPitch.name ?: ""
                    stars = itemPitch.ratingGeneral
                }
                presenterView.apply {
                    setPhoto(image)
                    setLocation(description)
                    setTitle(title)
                    setStars(stars)
                }
            }
        }
    }

    override fun onGetItemId(position: Int): Long {
        return 0L
    }

    override fun onGetItemCount(): Int {
        val default = if (isCamping) {
            dataCamping.size
        } else {
            dataPitch.size
        }
        // Adds one row for the header, plus a loader row while a non-empty list is loading; 20
        // pitches that are loading give 22 rows.
        return default + if (isLoading && default > 0) {
            2
        } else {
            1
        }
    }

    // 0 = header, 2 = item, 1 = loader row at the end while loading
    override fun onGetItemType(position: Int): Int {
        return if (position == 0) {
            0
        } else if (!isLoading || position == 0 || position != onGetItemCount() - 1) {
            2
        } else {
            1
        }
    }

    override fun onItemClick(position: Int, itemType: Int) {
        var id = 0L
        if (this.isCamping) {
            // Positions outside 1..size, such as the header or the loader, leave id at 0, so
            // nothing is opened.
            if (position >= 1 && position <= dataCamping.size) {
                id = dataCamping[position - 1].id
            }
        } else {
            if (position >= 1 && position <= dataPitch.size) {
                id = dataPitch[position - 1].id
            }
        }
        if (id > 0) {
            view?.openDetailsActivity(id, this.isCamping)
        }
    }
}
