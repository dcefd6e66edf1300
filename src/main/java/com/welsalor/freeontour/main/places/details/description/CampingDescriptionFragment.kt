/*
 * Displays the description, price, opening hours and amenities of a camping or a pitch, with an
 * injected presenter deciding what to show. When the view is created, the fragment attaches itself
 * to the presenter, reads the id and the camping flag from its arguments and passes them on. The
 * presenter then calls back the show and set methods. The amenity group is added to the constraint
 * layout at runtime. Its top is anchored under the opening-hours rows, a divider or the
 * description text, depending on the item type and whether the device is a tablet.
 */
package com.welsalor.freeontour.main.places.details.description

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities
import com.welsalor.freeontour.views.CampingAmenityGroup
import com.welsalor.freeontour.views.PitchAmenityGroup
import kotlinx.android.synthetic.main.fragment_camping_description.*
import org.koin.android.ext.android.inject
import java.util.Currency
import java.util.Locale

class CampingDescriptionFragment : BaseFragment(), CampingDescriptionMvp.View {

    /**
     * Taken from the "bundle_is_camping" argument; stays false when the key is absent.
     */
    var isCamping: Boolean = false

    override val presenter: CampingDescriptionMvp.Presenter by inject()

    @set:JvmName("setId")
    var campingPitchId: Long = -1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_camping_description, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached before setCampingId so that the presenter's callbacks have a view to reach.
        presenter.onAttach(this)

        // A missing key falls back to -1 here and to false for the flag below, and both values
        // still go to the presenter.
        arguments?.let {
            campingPitchId = it.getLong("bundle_camping_pitch_id", -1)
        }
        arguments?.let {
            isCamping = it.getBoolean("bundle_is_camping", false)
        }
        presenter.setCampingId(campingPitchId, isCamping)
    }

    override fun exit() { activity?.finish() }
    
    /**
     * On tablets this always returns divider 2. On phones it returns opening-hours row 2 only when
     * the camping is not open all year but has winter times; otherwise it returns row 1. For
     * example, on a phone with no year-round opening and no winter times, the group goes under row
     * 1.
     */
    private fun getAmenitiesTopConstraintId(camping: ApiCamping): Int {
        if (presenter.isOpenAllYear(camping)) {
            if (!presenter.isTablet()) {
                return text_camping_description_opening_hours_1.id
            } else {
                return view_camping_description_divider_2.id
            }
        } else if (presenter.hasOpeningTimesWinter(camping)) {
            if (!presenter.isTablet()) {
                return text_camping_description_opening_hours_2.id
            } else {
                return view_camping_description_divider_2.id
            }
        } else {
            if (!presenter.isTablet()) {
                return text_camping_description_opening_hours_1.id
            } else {
                return view_camping_description_divider_2.id
            }
        }
    }

    /**
     * Reuses the summer row for the "open all year" title with an empty value and hides the winter
     * row.
     */
    override fun showOpenAllYear() {
        camping_description_hours_summer_group?.show(true)
        camping_description_hours_winter_group?.show(false)

        text_camping_description_opening_hours_1?.text = resources.getString(R.string.title_open_all_year)
        text_camping_description_opening_hours_1_value?.text = ""
    }

    /**
     * Both titles are always set, but each row is hidden when its dates are null or empty.
     */
    override fun showOpenHoursSummerWinter(summerDates: String?, winterDates: String?) {
        text_camping_description_opening_hours_1.text = resources.getString(R.string.title_open_summer_times)
        text_camping_description_opening_hours_1_value.text = summerDates

        text_camping_description_opening_hours_2.text = resources.getString(R.string.title_open_winter_times)
        text_camping_description_opening_hours_2_value.text = winterDates

        camping_description_hours_summer_group.show(!summerDates.isNullOrEmpty())
        camping_description_hours_winter_group.show(!winterDates.isNullOrEmpty())
    }

    /**
     * Adds a new pitch amenity group, copies the layout's current constraints so the existing ones
     * are kept, and ties the group's top to the bottom of the chosen view. Items that are not an
     * ApiCamping sit under the description text.
     */
    override fun setData(item: Any, apiPitchFilterAmenities: ApiPitchFilterAmenities) {
        val pitchAmenities = ConstraintSet()
        val pitchAmenityGroup = PitchAmenityGroup(context, presenter.isTablet(), apiPitchFilterAmenities)
        constraint_camping_description?.addView(pitchAmenityGroup)
        constraint_camping_description?.let { group ->
            pitchAmenities.clone(group)
            pitchAmenities.connect(pitchAmenityGroup.id, ConstraintSet.TOP,
                if (item is ApiCamping) getAmenitiesTopConstraintId(item) else text_camping_description_description.id,
                ConstraintSet.BOTTOM)
            pitchAmenities.applyTo(group)
        }
    }

    /**
     * Same placement as the pitch overload but with a camping amenity group; each call adds
     * another group to the layout.
     */
    override fun setData(item: Any, apiCampingFilterAmenities: ApiCampingFilterAmenities) {
        val pitchAmenities = ConstraintSet()
        val pitchAmenityGroup = CampingAmenityGroup(context, presenter.isTablet(), apiCampingFilterAmenities)
        constraint_camping_description?.addView(pitchAmenityGroup)
        constraint_camping_description?.let { group ->
            pitchAmenities.clone(group)
            pitchAmenities.connect(pitchAmenityGroup.id, ConstraintSet.TOP,
                if (item is ApiCamping) getAmenitiesTopConstraintId(item) else text_camping_description_description.id,
                ConstraintSet.BOTTOM)
            pitchAmenities.applyTo(group)
        }
    }

    override fun setDescription(text: String?) {
        // HTML is rendered through fromHtml, and null text leaves the view empty.
        text_camping_description_description?.text = text?.fromHtml()
    }

    override fun setPrice(price: String?) {
        // A null price hides the whole price group and returns without touching the text.
        price ?: run {
            showPriceView(false)
            return
        }
        // Prefixed with the symbol of the currency for Locale.GERMANY, so "12" becomes "€ 12" when
        // the default locale shows that currency as €.
        text_camping_description_price?.text =
            String.format("%s %s", Currency.getInstance(Locale.GERMANY).symbol, price)
    }

    override fun setPriceDescription(text: String?) {
        text_camping_description_price_description?.text = text
    }

    override fun showPriceView(show: Boolean) {
        camping_description_price_group.show(show)
    }

    /**
     * Toggles the outer group and both season rows together. Showing re-shows both rows, so the
     * per-row hiding in showOpenHoursSummerWinter only holds if it runs afterwards.
     */
    override fun showHoursView(show: Boolean) {
        camping_description_hours_group.show(show)
        camping_description_hours_summer_group.show(show)
        camping_description_hours_winter_group.show(show)
    }


}
