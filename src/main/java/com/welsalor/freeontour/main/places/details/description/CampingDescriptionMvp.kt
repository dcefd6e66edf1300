/*
 * Contract between the place-description screen and its presenter. The view hands over the id and
 * type through setCampingId, and the presenter answers by calling the View's show and set methods.
 * While placing amenities, the view asks the presenter about the device and the opening-time kind.
 */
package com.welsalor.freeontour.main.places.details.description

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities

interface CampingDescriptionMvp {

    interface View : BaseView {

        fun showPriceView(show: Boolean)
        fun showHoursView(show: Boolean)
        fun showOpenAllYear()
        fun showOpenHoursSummerWinter(summerDates: String?, winterDates: String?)
        
        /**
         * The overloads differ only in the amenity type; item is checked for ApiCamping to pick
         * the anchor.
         */
        fun setData(item: Any, apiCampingFilterAmenities: ApiCampingFilterAmenities)
        fun setData(item: Any, apiPitchFilterAmenities: ApiPitchFilterAmenities)
        fun setDescription(text: String?)
        fun setPrice(price: String?)
        fun setPriceDescription(text: String?)

    }

    interface Presenter : BasePresenter<View> {

        fun setCampingId(id: Long, isCamping: Boolean)
        fun isTablet(): Boolean

        /**
         * These checks drive which opening-hours row the amenity group is anchored under.
         */
        fun isOpenAllYear(camping: ApiCamping): Boolean
        fun hasOpeningTimesWinter(camping: ApiCamping): Boolean
        fun hasOpeningTimesSummer(camping: ApiCamping): Boolean

    }

}
