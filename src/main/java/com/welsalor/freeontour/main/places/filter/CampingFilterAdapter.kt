/*
 * Builds a Groupie list of collapsible filter sections for campings: one country section followed
 * by seven amenity sections. Each section is an ExpandableGroup whose header is a
 * FilterHeaderItem, with one row item per entry. Rows and headers carry no data of their own. At
 * bind time each one asks the presenter to fill its view, and rows turn their adapter position
 * into an index inside their section with indexIn. updateData must run before any rows exist, and
 * it replaces the group fields that the rows and refresh methods read.
 */
package com.welsalor.freeontour.main.places.filter

import android.widget.CheckBox
import com.welsalor.freeontour.R
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * The camping filter's expandable sections: countries, then the seven amenity groups. Each row
 * binds through the presenter with its index inside its section.
 */
class CampingFilterAdapter(val presenter: CampingFilterMvp.Presenter) : GroupAdapter<GroupieViewHolder>() {

    /**
     * The field initialisers give every section an empty group, so the refresh methods find a
     * header even before updateData runs. None of these initial groups is added to the adapter
     * here.
     */
    var languageExpandableGroup = ExpandableGroup(FilterHeaderItem(R.layout.item_filter_language_header, presenter::onLanguagesHeaderBind, presenter::onLanguageSectionExpanded))
    var locationExpandableGroup = amenityGroup(presenter::onLocationHeaderBind, presenter::onLocationSectionExpanded)
    var pitchExpandableGroup = amenityGroup(presenter::onPitchHeaderBind, presenter::onPitchSectionExpanded)
    var recreationExpandableGroup = amenityGroup(presenter::onRecreationHeaderBind, presenter::onRecreationSectionExpanded)
    var kidsExpandableGroup = amenityGroup(presenter::onKidsHeaderBind, presenter::onKidsSectionExpanded)
    var petsExpandableGroup = amenityGroup(presenter::onPetsHeaderBind, presenter::onPetsSectionExpanded)
    var campsiteExpandableGroup = amenityGroup(presenter::onCampsiteHeaderBind, presenter::onCampsiteSectionExpanded)
    var distanceExpandableGroup = amenityGroup(presenter::onDistanceHeaderBind, presenter::onDistanceSectionExpanded)

    /**
     * Rebuilds every section from the presenter's countries and amenities; sections start closed.
     */
    fun updateData() {
        // Dropping every group first means a rebuild never leaves stale or duplicate sections
        // behind. Sections are then recreated in a fixed order: countries, location, pitch,
        // recreation, kids, pets, campsite, distance.
        clear()
        languageExpandableGroup = ExpandableGroup(FilterHeaderItem(R.layout.item_filter_language_header, presenter::onLanguagesHeaderBind, presenter::onLanguageSectionExpanded))
        // One row per country, created from the adapter alone because its data is looked up by
        // index when bound. An empty list gives a header with no rows.
        languageExpandableGroup.addAll(presenter.getLanguages().map { LanguageItem(this) })
        add(languageExpandableGroup)
        // With no camping amenities loaded, only the country section is shown, and the amenity
        // group fields keep the groups they held before.
        val amenities = presenter.getCampingAmenities() ?: return
        locationExpandableGroup = amenityGroup(presenter::onLocationHeaderBind, presenter::onLocationSectionExpanded)
        locationExpandableGroup.addAll(amenities.groupLocationFacility.amenities.map { LocationItem(this) })
        pitchExpandableGroup = amenityGroup(presenter::onPitchHeaderBind, presenter::onPitchSectionExpanded)
        pitchExpandableGroup.addAll(amenities.groupPitchInformation.amenities.map { PitchItem(this) })
        recreationExpandableGroup = amenityGroup(presenter::onRecreationHeaderBind, presenter::onRecreationSectionExpanded)
        recreationExpandableGroup.addAll(amenities.groupRecreation.amenities.map { RecreationItem(this) })
        kidsExpandableGroup = amenityGroup(presenter::onKidsHeaderBind, presenter::onKidsSectionExpanded)
        kidsExpandableGroup.addAll(amenities.groupKids.amenities.map { KidsItem(this) })
        petsExpandableGroup = amenityGroup(presenter::onPetsHeaderBind, presenter::onPetsSectionExpanded)
        petsExpandableGroup.addAll(amenities.groupPetsAnimals.amenities.map { PetsItem(this) })
        campsiteExpandableGroup = amenityGroup(presenter::onCampsiteHeaderBind, presenter::onCampsiteSectionExpanded)
        campsiteExpandableGroup.addAll(amenities.groupCampsiteProducts.amenities.map { CampsiteItem(this) })
        distanceExpandableGroup = amenityGroup(presenter::onDistanceHeaderBind, presenter::onDistanceSectionExpanded)
        distanceExpandableGroup.addAll(amenities.groupDistanceNearby.amenities.map { DistanceItem(this) })
        // The seven sections are added in one call after all of them are filled, in the same order
        // as their fields are declared.
        addAll(listOf(locationExpandableGroup, pitchExpandableGroup, recreationExpandableGroup, kidsExpandableGroup,
            petsExpandableGroup, campsiteExpandableGroup, distanceExpandableGroup))
    }

    // Each refresh rebinds its section (header counter and rows) from the filter store.
    fun refreshSelectedLanguagesFlags() = languageExpandableGroup.getItem(0).notifyChanged()
    /**
     * In Groupie, item 0 of an ExpandableGroup is its header, so each refresh rebinds that
     * section's header through the presenter's header-bind callback.
     */
    fun refreshSelectedLocations() = locationExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedPitchInfo() = pitchExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedRecreations() = recreationExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedKids() = kidsExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedPets() = petsExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedCampsites() = campsiteExpandableGroup.getItem(0).notifyChanged()
    fun refreshSelectedDistance() = distanceExpandableGroup.getItem(0).notifyChanged()

    /**
     * Turns an adapter position into the row's index inside its section. The group's adapter
     * position is that of its header, so the first row gets index 0. Example: with a header at
     * position 5, a row at position 7 maps to index 1. The result is only meaningful while the
     * section is expanded and its rows are in the list.
     */
    internal fun indexIn(group: ExpandableGroup, position: Int) = position - getAdapterPosition(group) - 1

    /**
     * The row classes differ only in their presenter bind call, the group they measure against and
     * their click listener. Every listener is given the adapter position, not the section index.
     */
    class LanguageItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_language
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            // Binding again on every bind lets a recycled view take the presenter's current data.
            // The new listener replaces the one left on a recycled CheckBox.
            adapter.presenter.onLanguagesItemBind(viewHolder, adapter.indexIn(adapter.languageExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_language_filter_country).setOnClickListener(LanguageClickListener(this, viewHolder, position))
        }
    }

    class LocationItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onLocationItemBind(viewHolder, adapter.indexIn(adapter.locationExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(LocationClickListener(this, viewHolder, position))
        }
    }

    class PitchItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onPitchItemBind(viewHolder, adapter.indexIn(adapter.pitchExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(PitchClickListener(this, viewHolder, position))
        }
    }

    class RecreationItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onRecreationItemBind(viewHolder, adapter.indexIn(adapter.recreationExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(RecreationClickListener(this, viewHolder, position))
        }
    }

    class KidsItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onKidsItemBind(viewHolder, adapter.indexIn(adapter.kidsExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(KidsClickListener(this, viewHolder, position))
        }
    }

    class PetsItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onPetsItemBind(viewHolder, adapter.indexIn(adapter.petsExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(PetsClickListener(this, viewHolder, position))
        }
    }

    class CampsiteItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onCampsiteItemBind(viewHolder, adapter.indexIn(adapter.campsiteExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(CampsiteClickListener(this, viewHolder, position))
        }
    }

    class DistanceItem(val adapter: CampingFilterAdapter) : Item() {
        override fun getLayout() = R.layout.item_filter_amenity
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            adapter.presenter.onDistanceItemBind(viewHolder, adapter.indexIn(adapter.distanceExpandableGroup, position))
            viewHolder.itemView.findViewById<CheckBox>(R.id.check_filter_amenity).setOnClickListener(DistanceClickListener(this, viewHolder, position))
        }
    }
}

/**
 * Builds an amenity section whose header uses the shared amenity header layout and the given
 * presenter callbacks. The group starts collapsed.
 */
internal fun amenityGroup(bind: (GroupieViewHolder, Int) -> Unit, expanded: (GroupieViewHolder, Boolean) -> Unit) =
    ExpandableGroup(FilterHeaderItem(R.layout.item_filter_amenity_header, bind, expanded))

/**
 * A section header: bound by the presenter, a tap opens or closes its section and turns the arrow.
 */
internal class FilterHeaderItem(
    private val layout: Int,
    private val bind: (GroupieViewHolder, Int) -> Unit,
    private val expanded: (GroupieViewHolder, Boolean) -> Unit
) : Item(), ExpandableItem {
    // Set by the ExpandableGroup when it is built with this header, so it is ready before the
    // first bind or click.
    private lateinit var group: ExpandableGroup

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        group = onToggleListener
    }

    override fun getLayout() = layout

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // The presenter receives the header's adapter position.
        bind.invoke(viewHolder, position)
        viewHolder.itemView.setOnClickListener {
            // The section toggles first and then reports, so the callback gets the state after the
            // tap: for example, true when a closed section has just opened.
            group.onToggleExpanded()
            expanded(viewHolder, group.isExpanded)
        }
    }
}
