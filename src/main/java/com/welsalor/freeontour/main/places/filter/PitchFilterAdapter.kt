/*
 * Builds the pitch filter as Groupie collapsible sections: countries, then location, then
 * facilities. It reuses amenityGroup, FilterHeaderItem and the camping filter's presenter type.
 * Rows hold only the adapter and ask the presenter to bind them by section index. updateData
 * rebuilds the list and replaces the group fields that the rows and refresh methods read.
 */
package com.welsalor.freeontour.main.places.filter

import android.widget.CheckBox
import com.welsalor.freeontour.R
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * The pitch filter's expandable sections: countries, location and facilities.
 */
class PitchFilterAdapter(val presenter: CampingFilterMvp.Presenter) : GroupAdapter<GroupieViewHolder>() {

    var languageExpandableGroup = ExpandableGroup(FilterHeaderItem(R.layout.item_filter_language_header, presenter::onLanguagesHeaderBind, presenter::onLanguageSectionExpanded))
    var locationExpandableGroup = amenityGroup(presenter::onPitchLocationHeaderBind, presenter::onPitchLocationSectionExpanded)
    var facilitiesExpandableGroup = amenityGroup(presenter::onPitchFacilitiesHeaderBind, presenter::onPitchFacilitiesSectionExpanded)

    /**
     * Clears the adapter, then adds the country section. Only when pitch amenities are present
     * does it add the location and facilities sections, in that order; all sections start
     * collapsed. With no amenities, the two amenity fields keep their earlier groups.
     */
    fun updateData() {
        clear()
        languageExpandableGroup = ExpandableGroup(FilterHeaderItem(R.layout.item_filter_language_header, presenter::onLanguagesHeaderBind, presenter::onLanguageSectionExpanded))
        languageExpandableGroup.addAll(presenter.getLanguages().map { LanguageItem(this) })
        add(languageExpandableGroup)
        val amenities = presenter.getPitchAmenities() ?: return
        locationExpandableGroup = amenityGroup(presenter::onPitchLocationHeaderBind, presenter::onPitchLocationSectionExpanded)
        locationExpandableGroup.addAll(amenities.groupLocation.amenities.map { LocationItem(this) })
        facilitiesExpandableGroup = amenityGroup(presenter::onPitchFacilitiesHeaderBind, presenter::onPitchFacilitiesSectionExpanded)
        facilitiesExpandableGroup.addAll(amenities.groupFacilities.amenities.map { FacilitiesItem(this) })
        addAll(listOf(locationExpandableGroup, facilitiesExpandableGroup))
    }

    /**
     * Item 0 of each group is its header, so each refresh rebinds just that header through the
     * presenter.
     */
    fun refreshSelectedLanguagesFlags() = languageExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedLocations() = locationExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedFacilities() = facilitiesExpandableGroup.getItem(0).notifyChanged()

    /**
     * Same mapping as in the camping adapter: the row position minus the header's position minus
     * one. A header at 3 and a row at 4 give index 0.
     */
    internal fun indexIn(group: ExpandableGroup, position: Int) = position - getAdapterPosition(group) - 1

    class LanguageItem(val adapter: PitchFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_language
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onLanguagesItemBind(viewHolder, adapter.indexIn(adapter.languageExpandableGroup, position))
            // The click listener gets the row's adapter position rather than its section index.
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_language_filter_country).setOnClickListener(PitchFilterLanguageClickListener(this, viewHolder, position))
        }
    }

    class LocationItem(val adapter: PitchFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            // Location rows bind through the pitch-specific presenter calls, not the camping ones.
            adapter.presenter.onPitchLocationItemBind(viewHolder, adapter.indexIn(adapter.locationExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(PitchFilterLocationClickListener(this, viewHolder, position))
        }
    }

    class FacilitiesItem(val adapter: PitchFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onPitchFacilitiesItemBind(viewHolder, adapter.indexIn(adapter.facilitiesExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(PitchFilterFacilitiesClickListener(this, viewHolder, position))
        }
    }
}
