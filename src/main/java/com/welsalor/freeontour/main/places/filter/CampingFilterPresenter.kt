/*
 * Presenter behind the places filter screen, working in either campsite or pitch mode as chosen by
 * setInfo. The selections themselves live in the shared PlacesFilters store, always keyed by the
 * mode flag; the presenter reads that store when binding rows and writes to it from every checkbox
 * callback. setInfo has to run first: in a main-thread coroutine it loads the amenity groups for
 * the mode and the country list from ApiPlacesManager, pushes the saved filter state to the view,
 * and then asks the view to rebuild its adapter. After that the view calls back per section for
 * header binds, row binds, checks and expand toggles, and each of these looks up the amenity or
 * country by row position in the loaded data.
 */
package com.welsalor.freeontour.main.places.filter

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.rotateArrow
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiCountry
import com.welsalor.freeontour.network.model.ApiFilterAmenityField
import com.welsalor.freeontour.network.model.ApiFilterAmenityGroup
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.views.TextViewCompat
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements the filter screen contract on top of AbsBasePresenter, which supplies getView().
 * Every getView() call is null-safe, so work that finishes after the view has gone simply updates
 * nothing.
 */
@Suppress("EXPERIMENTAL_API_USAGE", "PrivatePropertyName")
class CampingFilterPresenter(
    private val preferences: Preferences,
    private val api: ApiPlacesManager,
    private val context: Context,
    private val filters: PlacesFilters
) :
    AbsBasePresenter<CampingFilterMvp.View>(), CampingFilterMvp.Presenter {

    /**
     * Picks the filter set in PlacesFilters and the network endpoints; setInfo sets it, and every
     * later call reads it.
     */
    var isCamping: Boolean = false
    /**
     * Remembered so a rebound language header keeps its arrow rotation, because rows are rebound
     * when they scroll back into view. The amenity sections keep no such state.
     */
    private var languageExpanded = false
    /**
     * Authorised means only that an access token key exists in preferences. Its value is not
     * checked here.
     */
    override fun isAuthorised(): Boolean {
        return preferences.has("keyAccessToken")
    }

    /**
     * Filled by loadCountries and handed out by getLanguages. Country rows index into it by
     * position, so row positions must match this list's order.
     */
    private val countries = ArrayList<ApiCountry>()
    /**
     * Stays null until a campsite-mode setInfo finishes, or when the API yields null. Campsite
     * section binds then see null groups and show an empty count text.
     */
    private var campingAmenities: ApiCampingFilterAmenities? = null
    /**
     * The pitch-mode counterpart of campingAmenities. It is filled only when setInfo runs with
     * isCamping false.
     */
    private var pitchAmenities: ApiPitchFilterAmenities? = null
    /**
     * Parent of the coroutine started in setInfo, so cancelling this job stops a load that is
     * still running.
     */
    private val job = Job()

    
    /**
     * Besides attaching the view, this may hide the partner filter depending on the language
     * configuration's features for the stored language.
     */
    override fun onAttach(view: CampingFilterMvp.View) {
        super.onAttach(view)
        // The double negation hides the filter only when partners is exactly false. A null
        // configuration, translation, features or flag leaves the filter visible.
        if (!(view.getLanguageConfiguration()?.getCurrentTranslation(preferences.getLanguage())?.features?.partners != false)) {
            view.hidePartnerFilter()
        }
    }

    
    /**
     * Entry point that must precede the bind callbacks. Nothing is drawn from the loaded data
     * until updateAdapterData runs at the end of the coroutine.
     */
    override fun setInfo(isCamping: Boolean) {
        this.isCamping = isCamping
        // Runs on the main dispatcher, so the suspending API calls happen inside it while each
        // view update stays on the UI thread. The steps run strictly in sequence.
        GlobalScope.launch(Dispatchers.Main + job) {
            getView()?.showLoadingAmenities(true)
            // Only one amenity set is loaded per call. The other set stays as it was, null if it
            // was never loaded.
            if (isCamping) {
                loadCampingAmenities()
            } else {
                loadPitchAmenities()
            }
            // Countries are appended rather than replaced, so a second setInfo call on the same
            // presenter adds its countries after the existing ones.
            loadCountries()
            // Restores ratings, favourites, partners and sort-by from the store before the list is
            // built, so reopened filters show their earlier state.
            updateSavedFilters()
            getView()?.showLoadingAmenities(false)
            // Comes last so the adapter is built only once amenities and countries are both in
            // place.
            notifyDataSetChanged()
        }
    }

    
    /**
     * Clears the stored filters for the current mode, then brings the view into line with that
     * cleared store.
     */
    override fun clearFilters() {
        filters.clearFilters(isCamping)
        // Needed as well as clearing the store, because setAmenity also checks a box when the
        // model's checked flag is true. Groups of whichever mode was not loaded are null and are
        // skipped.
        uncheckAmenities(
            campingAmenities?.groupLocationFacility, campingAmenities?.groupPitchInformation,
            campingAmenities?.groupRecreation, campingAmenities?.groupCampsiteProducts,
            campingAmenities?.groupDistanceNearby, campingAmenities?.groupKids,
            campingAmenities?.groupPetsAnimals, pitchAmenities?.groupLocation, pitchAmenities?.groupFacilities
        )
        // Favourites and partners are switched off directly, while sort-by and ratings are read
        // back from the store after it has been cleared.
        getView()?.refreshAmenities()
        getView()?.updateSortByStatus(filters.getSortBy(isCamping))
        getView()?.updateOnlyFavoritesStatus(false)
        getView()?.updateOnlyPartnersStatus(false)
        getView()?.updateRatingsStatus(filters.getFilteredRatings(isCamping))
    }

    /**
     * Partner-only and favourites-only are independent switches, each stored per mode.
     */
    override fun onPartnersOnlyClicked(checked: Boolean) {
        if (!checked) {
            filters.removeOnlyPartnersFilter(isCamping)
        } else {
            filters.addOnlyPartnersFilter(isCamping)
        }
    }

    override fun onFavoritesOnlyClicked(checked: Boolean) {
        if (!checked) {
            filters.removeOnlyFavoritesFilter(isCamping)
        } else {
            filters.addOnlyFavoritesFilter(isCamping)
        }
    }

    /**
     * A null selection is ignored, so the previous sort order stays in the store.
     */
    override fun onSortBySelected(sortBy: SortBy?) {
        sortBy ?: return
        filters.setSortByFilter(isCamping, sortBy)
    }

    /**
     * Pushes the stored non-amenity filters to the view. Amenity and country checkboxes get their
     * state later, row by row, in the bind callbacks.
     */
    private fun updateSavedFilters() {
        getView()?.updateRatingsStatus(filters.getFilteredRatings(isCamping))
        getView()?.updateOnlyFavoritesStatus(filters.isOnlyFavoritesFiltered(isCamping))
        getView()?.updateOnlyPartnersStatus(filters.isOnlyPartnersFiltered(isCamping))
        getView()?.updateSortByStatus(filters.getSortBy(isCamping))
    }

    
    /**
     * Since an empty list comes back on a null response, a failed lookup adds nothing rather than
     * leaving the list in a partial state.
     */
    private suspend fun loadCountries() {
        countries.addAll(loadCountriesFromNetwork())
    }

    
    private suspend fun loadCampingAmenities() {
        campingAmenities = loadCampingAmenitiesFromNetwork()
    }

    
    private suspend fun loadPitchAmenities() {
        pitchAmenities = loadPitchAmenitiesFromNetwork()
    }

    private fun notifyDataSetChanged() {
        getView()?.updateAdapterData()
    }

    override fun getCampingAmenities(): ApiCampingFilterAmenities? {
        return campingAmenities
    }

    override fun getPitchAmenities(): ApiPitchFilterAmenities? {
        return pitchAmenities
    }

    /**
     * Returns the live list, so the view sees countries that are added later without having to
     * call this again.
     */
    override fun getLanguages(): ArrayList<ApiCountry> {
        return countries
    }

    
    /**
     * The country endpoint follows the mode, and a null response or null country list gives an
     * empty list.
     */
    private suspend fun loadCountriesFromNetwork(): List<ApiCountry> {
        val data = if (!isCamping) {
            api.getPitchesCountries()
        } else {
            api.getCampingsCountries()
        }
        return data?.countries ?: emptyList()
    }

    
    private suspend fun loadCampingAmenitiesFromNetwork(): ApiCampingFilterAmenities? {
        return api.getCampingsAmenities()
    }

    
    private suspend fun loadPitchAmenitiesFromNetwork(): ApiPitchFilterAmenities? {
        return api.getPitchAmenities()
    }

    /**
     * The header shows the title, the flags of the selected countries for the mode, and an arrow
     * turned 180 degrees while the section is expanded.
     */
    override fun onLanguagesHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_language_header)) {
            text = context.getString(R.string.hint_countries)
        }
        with(viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_language_header_info)) {
            text = getSelectedLanguagesFlags()
        }
        with(viewHolder.itemView.findViewById<ImageView>(R.id.image_language_header_drop_icon)) {
            rotation = if (languageExpanded) 180f else 0f
        }
    }

    /**
     * position is the index into countries, so it must be below countries.size.
     */
    override fun onLanguagesItemBind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_language_filter_country)) {
            // For a country with an iso31662 code of "DE", this text is the German flag, a space,
            // and the name. A country with no code shows a leading space before its name.
            text = "${countryToFlagEmoji(countries[position])} ${countries[position].name}"
        }
        with(viewHolder.itemView.findViewById<CheckBox>(R.id.check_language_filter_country)) {
            // The checkbox is driven only by the store; countries have no model checked flag like
            // amenities do.
            isChecked = this@CampingFilterPresenter.filters.isCountryFiltered(isCamping, countries[position])
        }
    }

    /**
     * Adds or removes the country at this position for the current mode, then asks the view to
     * refresh the header flags, which getSelectedLanguagesFlags rebuilds.
     */
    override fun onLanguageItemCheck(checked: Boolean, position: Int) {
        if (!checked) {
            filters.removeCountryFilter(isCamping, countries[position])
        } else {
            filters.addCountryFilter(isCamping, countries[position])
        }
        getView()?.refreshSelectedCountriesFlags()
    }

    /**
     * Stores the state for later header binds and animates the arrow on the row that is visible
     * now.
     */
    override fun onLanguageSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        languageExpanded = expanded
        viewHolder.itemView.findViewById<ImageView>(R.id.image_language_header_drop_icon).rotateArrow(expanded)
    }

    /**
     * Every amenity section follows the same pattern as this location one: the header shows the
     * group title and a selected/total count, and the item bind, check and expand callbacks index
     * the same group by row position. Campsite sections read campingAmenities and pitch sections
     * read pitchAmenities.
     */
    override fun onLocationHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        with(viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header)) {
            text = context.getString(R.string.group_location_facility)
        }
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupLocationFacility, isCamping)
    }

    override fun onLocationItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupLocationFacility?.amenities?.get(position))
    }

    /**
     * The model flag and the store are both updated, and then only this section's header count is
     * asked to refresh.
     */
    override fun onLocationItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupLocationFacility?.amenities?.get(position))
        getView()?.refreshSelectedLocations()
    }

    override fun onLocationSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onPitchHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_pitch_information)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupPitchInformation, isCamping)
    }

    override fun onPitchItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupPitchInformation?.amenities?.get(position))
    }

    override fun onPitchSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onPitchItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupPitchInformation?.amenities?.get(position))
        getView()?.refreshSelectedPitchInfo()
    }

    override fun onRecreationHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_recreation)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupRecreation, isCamping)
    }

    override fun onRecreationItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupRecreation?.amenities?.get(position))
    }

    override fun onRecreationSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onRecreationItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupRecreation?.amenities?.get(position))
        getView()?.refreshSelectedRecreations()
    }

    override fun onCampsiteHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_campsite_products)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupCampsiteProducts, isCamping)
    }

    override fun onCampsiteItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupCampsiteProducts?.amenities?.get(position))
    }

    override fun onCampsiteSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onCampsiteItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupCampsiteProducts?.amenities?.get(position))
        getView()?.refreshSelectedCampsites()
    }

    override fun onDistanceHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_distance_nearby)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupDistanceNearby, isCamping)
    }

    override fun onDistanceItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupDistanceNearby?.amenities?.get(position))
    }

    override fun onDistanceSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onDistanceItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupDistanceNearby?.amenities?.get(position))
        getView()?.refreshSelectedDistance()
    }

    override fun onKidsHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_kids)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupKids, isCamping)
    }

    override fun onKidsItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupKids?.amenities?.get(position))
    }

    override fun onKidsSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onKidsItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupKids?.amenities?.get(position))
        getView()?.refreshSelectedKids()
    }

    override fun onPetsHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_pets_animals)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(campingAmenities?.groupPetsAnimals, isCamping)
    }

    override fun onPetsItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, campingAmenities?.groupPetsAnimals?.amenities?.get(position))
    }

    override fun onPetsSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onPetsItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, campingAmenities?.groupPetsAnimals?.amenities?.get(position))
        getView()?.refreshSelectedPets()
    }

    /**
     * The five rating callbacks differ only in the Rating value. Each star level is added or
     * removed on its own, so several levels can be active at once.
     */
    override fun onRating1Clicked(checked: Boolean) {
        if (!checked) {
            filters.removeRatingFilter(isCamping, Rating.ONE_STAR)
        } else {
            filters.addRatingFilter(isCamping, Rating.ONE_STAR)
        }
    }

    override fun onRating2Clicked(checked: Boolean) {
        if (!checked) {
            filters.removeRatingFilter(isCamping, Rating.TWO_STARS)
        } else {
            filters.addRatingFilter(isCamping, Rating.TWO_STARS)
        }
    }

    override fun onRating3Clicked(checked: Boolean) {
        if (!checked) {
            filters.removeRatingFilter(isCamping, Rating.THREE_STARS)
        } else {
            filters.addRatingFilter(isCamping, Rating.THREE_STARS)
        }
    }

    override fun onRating4Clicked(checked: Boolean) {
        if (!checked) {
            filters.removeRatingFilter(isCamping, Rating.FOUR_STARS)
        } else {
            filters.addRatingFilter(isCamping, Rating.FOUR_STARS)
        }
    }

    override fun onRating5Clicked(checked: Boolean) {
        if (!checked) {
            filters.removeRatingFilter(isCamping, Rating.FIVE_STARS)
        } else {
            filters.addRatingFilter(isCamping, Rating.FIVE_STARS)
        }
    }

    /**
     * Pitch-mode section. Checking a row here triggers the same refreshSelectedLocations call as
     * the campsite location section.
     */
    override fun onPitchLocationHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_location)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(pitchAmenities?.groupLocation, isCamping)
    }

    override fun onPitchLocationSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onPitchLocationItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, pitchAmenities?.groupLocation?.amenities?.get(position))
        getView()?.refreshSelectedLocations()
    }

    override fun onPitchLocationItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, pitchAmenities?.groupLocation?.amenities?.get(position))
    }

    override fun onPitchFacilitiesHeaderBind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity_header).text =
            context.getString(R.string.group_facilities)
        viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_amenity_header_info)
            .text = getSelectedCountText(pitchAmenities?.groupFacilities, isCamping)
    }

    override fun onPitchFacilitiesSectionExpanded(viewHolder: GroupieViewHolder, expanded: Boolean) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image_filter_amenity_drop_icon).rotateArrow(expanded)
    }

    override fun onPitchFacilitiesItemCheck(checked: Boolean, position: Int) {
        toggleAmenity(checked, pitchAmenities?.groupFacilities?.amenities?.get(position))
        getView()?.refreshSelectedFacilities()
    }

    override fun onPitchFacilitiesItemBind(viewHolder: GroupieViewHolder, position: Int) {
        setAmenity(viewHolder, pitchAmenities?.groupFacilities?.amenities?.get(position))
    }

    // Maps the two ISO letters to Unicode regional indicator symbols, which render as a flag
    private fun countryToFlagEmoji(country: ApiCountry): String {
        val code = country.iso31662 ?: return ""
        // Worked through for "DE": 'D' is 0x44, and 0x44 - 0x41 = 3, so the result is 0x1F1E6 + 3
        // = 0x1F1E9, the indicator for D. The code must have at least two uppercase A–Z letters to
        // map to flag letters.
        val firstLetter = Character.codePointAt(code, 0) - 0x41 + 0x1F1E6
        val secondLetter = Character.codePointAt(code, 1) - 0x41 + 0x1F1E6
        return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    }

    /**
     * Builds one flag plus a space for each filtered country, so two countries give "flag flag "
     * with a trailing space. A country without a code adds only its space.
     */
    private fun getSelectedLanguagesFlags(): String {
        val builder = StringBuilder()
        for (item in filters.getFilteredCountries(isCamping)) {
            builder.append(countryToFlagEmoji(item))
            builder.append(" ")
        }
        return builder.toString()
    }

    /**
     * Counts the amenities in the group that the store marks as filtered. For example, 2 of 5
     * gives "2/5". A null group gives an empty string, and model checked flags are not counted.
     */
    private fun getSelectedCountText(amenityGroup: ApiFilterAmenityGroup?, isCamping: Boolean): String {
        amenityGroup ?: return ""
        var count = 0
        for (amenity in amenityGroup.amenities) {
            if (filters.isAmenityFiltered(isCamping, amenity.key)) count++
        }
        return "$count/${amenityGroup.amenities.size}"
    }

    /**
     * A null amenity, for example while the group has not loaded yet, leaves the label text null.
     */
    private fun setAmenity(viewHolder: GroupieViewHolder, amenity: ApiFilterAmenityField?) {
        with(viewHolder.itemView.findViewById<TextViewCompat>(R.id.text_filter_amenity)) {
            text = amenity?.label
        }
        with(viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity)) {
            // The box is checked if either the store or the model flag says so. This is why
            // clearFilters resets both.
            isChecked = this@CampingFilterPresenter.filters.isAmenityFiltered(isCamping, amenity?.key) || amenity?.checked == true
        }
    }

    /**
     * Resets only the model flags; the store is cleared separately by filters.clearFilters.
     */
    private fun uncheckAmenities(vararg groups: ApiFilterAmenityGroup?) {
        for (group in groups) {
            group?.amenities?.forEach { it.checked = false }
        }
    }

    /**
     * Keeps the model flag and the store in step for one amenity, which both setAmenity and the
     * header counts rely on.
     */
    private fun toggleAmenity(checked: Boolean, amenity: ApiFilterAmenityField?) {
        amenity?.checked = checked
        if (checked) {
            filters.addAmenityFilter(isCamping, amenity?.key)
        } else {
            filters.removeAmenityFilter(isCamping, amenity?.key)
        }
    }
}
