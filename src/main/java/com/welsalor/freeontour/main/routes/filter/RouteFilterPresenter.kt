/*
 * Drives the route filter screen by reading and writing the shared RoutesFilters object and
 * mirroring it in the view. On attach, a coroutine on the main thread, tied to job, loads the
 * route countries from ApiPlacesManager into countries. It then pushes the saved favorites, sort
 * and slider state to the view, and only after that asks the view to refresh its adapter. Later
 * view callbacks change filters directly. The language list binders look up countries by adapter
 * position, so positions index into countries as loaded.
 */
package com.welsalor.freeontour.main.routes.filter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.rotateArrow
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiCountry
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.views.TextViewCompat
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

import io.apptik.widget.MultiSlider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteFilterPresenter(
    private val preferences: Preferences,
    private val api: ApiPlacesManager,
    private val context: Context,
    private val filters: RoutesFilters
):  AbsBasePresenter<RouteFilterMvp.View>(), RouteFilterMvp.Presenter
{
    // Parent of the attach coroutine; cancelling it would also cancel a country load that is still
    // pending.
    private val job = Job()
    // Kept so that a header rebound by the list still shows the arrow in the right orientation.
    private var languageExpanded: Boolean = false

    // Filled during onAttach and handed out as this same list by getLanguages; the language
    // binders treat adapter positions as indexes into it.
    private val countries = arrayListOf<ApiCountry>()

    override fun onAttach(view: RouteFilterMvp.View) {
        super.onAttach(view)
        // Order matters: saved filters are pushed only after the suspended network load returns,
        // and the adapter refresh comes last so rows bind against the filled list.
        GlobalScope.launch(Dispatchers.Main + job) {
            getView()?.showLoadingCountries( true)
            loadCountries()
            updateSavedFilters()
            getView()?.showLoadingCountries( false)
            notifyDataSetChanged()
        }
    }

    override fun onFavoritesOnlyClicked(checked: Boolean) {
        if(!checked) filters.removeOnlyFavoritesFilter()
        else filters.addOnlyFavoritesFilter()
    }

    override fun onSortBySelected(sortBy: SortBy?) {
        // A null selection leaves the current sort untouched.
        sortBy ?: return
        filters.setSortByFilter(sortBy)
    }

    private fun updateSavedFilters() {
        getView()?.updateOnlyFavoritesStatus(filters.isOnlyFavoritesFiltered())
        getView()?.updateSortByStatus(filters.getSortBy())
        getView()?.updateDaysSlider(filters.getDaysFilter()[0], filters.getDaysFilter()[1])
        getView()?.updateDistanceSlider(filters.getDistanceFilter()[0], filters.getDistanceFilter()[1])
    }

    private suspend fun loadCountries() {
        countries.addAll(loadCountriesFromNetwork())
    }

    override fun setDaysSliderValues(multiSlider: MultiSlider?) {
        // The fallbacks 1 and 365 match the default range in RouteFiltersImpl, for which no days
        // clause is built, so a missing slider means no days filter.
        val minValue = multiSlider?.getThumb(0)?.value ?: 1
        val maxValue = multiSlider?.getThumb(1)?.value ?: 365

        filters.setDaysFilter(minValue, maxValue)

        getView()?.updateDaysSliderText(context.getString(R.string.filter_days, minValue, maxValue))
    }

    override fun setDistanceSliderValues(multiSlider: MultiSlider?) {
        val minValue = multiSlider?.getThumb(0)?.value ?: 1
        // Same as days, with 1..9000 as the default distance range.
        val maxValue = multiSlider?.getThumb(1)?.value ?: 9000

        filters.setDistanceFilter(minValue, maxValue)

        getView()?.updateDistanceSliderText(context.getString(R.string.filter_distance, minValue, maxValue))
    }

    override fun clearFilters() {
        filters.clearFilters()
        // Re-pushes the reset values so the checkbox, sort and sliders show the defaults.
        updateSavedFilters()
    }

    private fun notifyDataSetChanged() {
        getView()?.updateAdapterData()
    }

    override fun getLanguages() = countries

    private suspend fun loadCountriesFromNetwork(): List<ApiCountry> {
        val response = api.getRoutesCountries()
        // A null response or missing list yields an empty list, so the loading cycle still
        // finishes, with no countries.
        return response?.countries.orEmpty()
    }

    override fun onLanguagesHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        // Header text is the hint, a space, then the flag of each selected country followed by a
        // space.
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_language_header).text = StringBuilder()
            .append(context.getString(R.string.hint_countries))
            .append(" ")
            .append(getSelectedLanguagesFlags())
        // Set directly from the stored flag (180 when expanded, 0 otherwise) so that a rebind
        // restores the arrow.
        viewHolder.itemView.findViewById<ImageView>(R.id.image_language_header_drop_icon)
            .apply { rotation = if(languageExpanded) 180f else 0f }
    }

    override fun onLanguagesItemBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_language_filter_country).text =
            countryToFlagEmoji(countries[position]) + " " + countries[position].name

        viewHolder.itemView.findViewById<CheckBox>(R.id.check_language_filter_country).isChecked =
            filters.isCountryFiltered(countries[position])
    }

    override fun onLanguageItemCheck(checked: Boolean, position: Int) {
        if(!checked) filters.removeCountryFilter(countries[position])
        else filters.addCountryFilter(countries[position])
        // Asks the view to redraw the header so its flags match the new selection.
        getView()?.refreshSelectedCountriesFlags()
    }

    override fun onLanguageSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        languageExpanded = expanded
        viewHolder.itemView.findViewById<ImageView>(R.id.image_language_header_drop_icon)
            .apply { rotateArrow(expanded) }
    }

    override fun isAuthorised(): Boolean {
        return preferences.has("keyAccessToken")
    }

    // Maps the two ISO letters onto Unicode regional indicator symbols, which render as a flag
    private fun countryToFlagEmoji(country: ApiCountry): String {
        // For "FR", 'F' is 0x46, and 0x46 - 0x41 + 0x1F1E6 gives 0x1F1EB. The code needs at least
        // two characters, because codePointAt throws on a shorter string, including the empty
        // fallback used for null.
        val firstLetter = Character.codePointAt(country.iso31662 ?: "", 0) - 0x41 + 0x1F1E6
        val secondLetter = Character.codePointAt(country.iso31662 ?: "", 1) - 0x41 + 0x1F1E6
        return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    }

    // Flags appear in selection order, each followed by a space.
    private fun getSelectedLanguagesFlags(): String {
        val flags = StringBuilder()
        filters.getFilteredCountries().forEach {
            flags.append(countryToFlagEmoji(it))
            flags.append(" ")
        }
        return flags.toString()
    }
}
