/*
 * Defines the contract between a waypoint list screen and its presenter. The view supplies the
 * language, route id, share token and list mode, and receives scroll, menu, image-slider and error
 * calls. The presenter fills one outer list of day and place rows through the BaseItem interfaces,
 * plus a nested photo list for each waypoint through SubPhotoPresenter. Row clicks carry a
 * position together with a header offset.
 */
package com.welsalor.freeontour.main.routes.details.waypoint

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.Progressable

interface WaypointMvp {

    interface View : BaseView, Progressable {

        fun getLanguage(): String?

        fun getRouteId(): Long

        fun getShareToken(): String?

        fun isMapList(): Boolean

        fun openBottomSheetMenu(isOwnRoute: Boolean, type: String?, canSendToCar: Boolean, waypointId: Long)

        fun openImageSlider(position: Int, urls: List<String>)

        fun scrollTo(position: Int, waypoint: ApiWaypoint?)

        fun notifyDataSetChanged()

        fun fullItemClick(waypoint: ApiWaypoint?)

        fun showError(message: String)

    }

    /**
     * One presenter object serves both the outer BaseItem list and every nested photo list, since
     * it also implements SubPhotoPresenter.
     */
    interface Presenter : BasePresenter<View>, BaseAdapterPresenter<BaseItem>, SubPhotoPresenter {

        fun onFullItemClick(position: Int, headerOffset: Int)

        fun loadWaypoints()

        fun canSendToCar(): Boolean

        fun headerOffset(position: Int): Int

        /**
         * Adds the header offset beside the row position; BaseAdapterPresenter must declare this
         * exact signature for the override to compile.
         */
        override fun onItemClick(position: Int, headerOffset: Int)

        fun scrollToWaypoint(waypoint: ApiWaypoint?)

    }

    interface SubPhotoPresenter : BasePresenter<View> {

        fun onGetItemSubCount(item: ApiWaypoint): Int

        fun onBindSubItem(item: ApiWaypoint, sub: WaypointPhotoAdapter.ViewHolder, position: Int)

        /**
         * The type value is the one the listen extension hands to WaypointPhotoAdapter's click
         * lambda.
         */
        fun onSubItemClick(item: ApiWaypoint, position: Int, type: Int)

    }

    /**
     * Has no members; it lets day and place row holders share one adapter item type.
     */
    interface BaseItem {

    }

    interface DayItem: BaseItem {

        fun setDay(day: String?)

        fun showTopDash(show: Boolean)

        fun showBottomDash(show: Boolean)

    }

    interface PlaceItem: BaseItem {

        fun setIcon(res: Int)

        fun setTitle(waypoint: ApiWaypoint, language: String?)

        fun setDescription(waypoint: ApiWaypoint, language: String?)

        fun setDistance(value: String)

        fun setDuration(value: String)

        fun showTopDivider(show: Boolean)

        fun showBottomDivider(show: Boolean)

        fun setAddress(address: String?)

        fun setPhotos(waypoint: ApiWaypoint)

        fun setItemOnClickListener(position: Int, headerOffset: Int)

        fun setOnClickListener(position: Int, headerOffset: Int)

    }

    interface SubPhotoItem {

        fun setup(width: Int)

        fun setPhoto(url: String?)

    }

}
