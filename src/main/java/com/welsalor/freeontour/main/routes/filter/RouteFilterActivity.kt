/*
 * Runs the route filter screen, where the user sets duration and distance ranges on two-thumb
 * sliders, a sort order in a spinner, an optional favorites-only check and entries in a list built
 * by RouteFilterAdapter. Each user change is passed to the injected presenter. The presenter then
 * drives the widgets back through the View methods: slider thumbs and labels, spinner position,
 * the favorites check and list refreshes. Closing, whether from the toolbar or the back key,
 * always ends in finish().
 */
package com.welsalor.freeontour.main.routes.filter

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show

import kotlinx.android.synthetic.main.activity_route_filter.*

import org.koin.android.ext.android.inject

/**
 * Listens to its own sort spinner to turn item selections into SortBy choices.
 */
class RouteFilterActivity : BaseActivity(), RouteFilterMvp.View, AdapterView.OnItemSelectedListener {

    override val presenter: RouteFilterMvp.Presenter by inject()

    /**
     * Set on the first spinner callback, so later callbacks are the only ones forwarded.
     */
    private var isSpinnerInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_filter)
        setupToolbar(com.welsalor.freeontour_v2.R.id.toolbar)
        recycler_route_filter.layoutManager = LinearLayoutManager(this)
        recycler_route_filter.adapter = RouteFilterAdapter(presenter)
        recycler_route_filter.isNestedScrollingEnabled = false
        enableFavoritesFilterIfAuthorised()
        ArrayAdapter.createFromResource(this, R.array.sort_by_routes, R.layout.simple_spinner_item).also { adapter ->
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
            text_route_filter_sort_spinner.adapter = adapter
        }
        text_route_filter_sort_spinner.onItemSelectedListener = this
        slider_duration_route_filter.setOnThumbValueChangeListener { slider, _, _, _ -> presenter.setDaysSliderValues(slider) }
        slider_distance_route_filter.setOnThumbValueChangeListener { slider, _, _, _ -> presenter.setDistanceSliderValues(slider) }
        // Attached last, after every view, adapter and listener is wired, so any View call the
        // presenter makes finds them ready.
        presenter.onAttach(this)
    }

    override fun showLoadingCountries(show: Boolean) {
        // Safe calls leave this a no-op if the views are not bound. The progress bar and list are
        // always shown opposite each other.
        progress_route_filter?.show(show)
        recycler_route_filter?.show(!show)
    }

    override fun updateDaysSlider(startDay: Int, endDay: Int) {
        slider_duration_route_filter.getThumb(0).value = startDay
        slider_duration_route_filter.getThumb(1).value = endDay
        // Hands the updated slider back to the presenter, the same path a user drag takes through
        // the listener set in onCreate.
        presenter.setDaysSliderValues(slider_duration_route_filter)
    }

    override fun updateDistanceSlider(min: Int, max: Int) {
        slider_distance_route_filter.getThumb(0).value = min
        slider_distance_route_filter.getThumb(1).value = max
        presenter.setDistanceSliderValues(slider_distance_route_filter)
    }

    override fun updateDaysSliderText(text: String) {
        text_slider_duration_value_route_filter.text = text
    }

    override fun updateDistanceSliderText(text: String) {
        text_slider_distance_value_route_filter.text = text
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The first callback comes from the spinner's own setup, not from the user
        if (isSpinnerInitialized) {
            // Maps a spinner position to the SortBy with that ordinal, so a position past the last
            // constant yields null.
            presenter.onSortBySelected(SortBy.values().find { it.ordinal == position })
        } else {
            isSpinnerInitialized = true
        }
    }

    override fun updateSortByStatus(sortBy: SortBy) {
        // The positions 0 to 3 must follow SortBy's ordinal order, which onItemSelected relies on
        // to map positions back.
        when (sortBy) {
            SortBy.LATEST -> {
                text_route_filter_sort_spinner.setSelection(0)
            }
            SortBy.POPULARITY -> {
                text_route_filter_sort_spinner.setSelection(1)
            }
            SortBy.DISTANCE -> {
                text_route_filter_sort_spinner.setSelection(2)
            }
            SortBy.DURATION -> {
                text_route_filter_sort_spinner.setSelection(3)
            }
        }
    }

    override fun updateOnlyFavoritesStatus(onlyFavoritesFiltered: Boolean) {
        text_route_filter_only_favorites_title.isChecked = onlyFavoritesFiltered
    }

    override fun exit() {
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_filter     -> onBackPressed()
            R.id.action_clear      -> presenter.clearFilters()
            android.R.id.home      -> onBackPressed()
        }
        // Returns true for every item, including ids not matched above.
        return true
    }

    override fun onBackPressed() {
        exit()
    }

    override fun updateAdapterData() {
        (recycler_route_filter.adapter as RouteFilterAdapter).updateData()
    }

    override fun refreshSelectedCountriesFlags() {
        (recycler_route_filter.adapter as RouteFilterAdapter).refreshSelectedLanguagesFlags()
    }

    override fun enableFavoritesFilterIfAuthorised() {
        if (presenter.isAuthorised()) {
            // Reads isChecked inside the click handler, so the presenter gets the state after the
            // tap toggles it.
            text_route_filter_only_favorites_title.setOnClickListener { presenter.onFavoritesOnlyClicked(text_route_filter_only_favorites_title.isChecked) }
        } else {
            // Unauthorised users never see the favorites-only option, so its click is never wired.
            text_route_filter_only_favorites_title.visibility = View.GONE
        }
    }

    var isCamping: Boolean = false

}
