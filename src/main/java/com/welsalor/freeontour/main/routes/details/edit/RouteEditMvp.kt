/*
 * Defines the contract between the route-edit screen and its presenter. View exposes route
 * identity from the arguments, list-notification calls, dialogs and navigation. Presenter takes
 * user actions and returns coroutine Jobs for work that runs asynchronously. The presenter also
 * acts as the adapter presenter for the main list of BaseItem rows (DayItem and PlaceItem) and as
 * the SubPresenter for the nested photo cells (SubItem).
 */
package com.welsalor.freeontour.main.routes.details.edit

import android.location.Geocoder

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseAdapterSubPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.network.model.ApiPhoto
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.utils.Progressable

import java.util.Date

import kotlinx.coroutines.Job

interface RouteEditMvp {

    interface View : BaseNetworkView, Progressable {

        /**
         * Language is the code used to pick the route's translation; the view compares it with the
         * route's primary language.
         */
        fun setInfo(route: ApiRoute, language: String)

        val routeId: Long

        val shareToken: String?


        fun scrollTo(position: Int, waypoint: ApiWaypoint?)
        fun scrollToBottom(position: Int)

        fun notifyDataSetChanged()
        fun notifyItemInserted(position: Int)
        fun notifyItemRemoved(position: Int)

        fun editRoute(id: Long)


        fun showAddWaypoint(
            routeId: Long,
            orderId: Long,
            currentLocationWaypoint: ApiWaypointNew?
        )

        fun fullItemClick(waypoint: ApiWaypoint)

        fun showDeleteWaypointPrompt(message: String)
        fun openImageSlider(position: Int, urls: List<String>)

        fun showEditWaypoint(waypointId: Long, routeId: Long)


        fun showDeletePrompt()
        fun openBottomSheetMenu(
            isOwnRoute: Boolean,
            type: String?,
            canSendToCar: Boolean,
            waypointId: Long
        )

        fun setData()


        fun translateWaypoints()

        fun insertHere(waypoint: ApiWaypoint?)


        /**
         * Nullable because the fragment reads it from optional arguments.
         */
        val isOwnRoute: Boolean?

        fun shouldTriggerEdit(): Boolean?
        fun triggerNewSave()
        fun setLastSaved(date: Date)

        fun setRouteAddClickListener(currentLocationWaypoint: ApiWaypointNew?)

        val geocoder: Geocoder?

        val hashedRouteId: String?

        val allExpanded: Boolean

        fun broadcastItemChanged(routeId: Long)
        fun broadcastItemRemoved()
    }



    /**
     * One object drives the screen, the main row list and every nested photo list, so photo clicks
     * and row binding share its state.
     */
    interface Presenter : BaseNetworkPresenter<View>,
            BaseAdapterPresenter<BaseItem>, SubPresenter {

        fun onSave()
        fun onEdit()
        fun onDelete()
        /**
         * Returning Job lets callers track or cancel the network-backed operation.
         */
        fun onDeleteConfirm(): Job
        fun updateRoute(
            routeId: Long?,
            hashedRouteId: String?,
            shareToken: String?
        ): Job
        /**
         * Both parameters have defaults, so the plain add-menu call adds a waypoint without a
         * location and without reordering.
         */
        fun onWaypointAdd(
            currentLocationWaypoint: ApiWaypointNew? = null,
            reorder: Boolean = false
        ): Job

        fun onDayAdd(reorder: Boolean): Job
        fun onWaypointMore(isDay: Boolean, position: Int)
        fun onWaypointMoreSpinner(isDay: Boolean, position: Int)
        fun onDeleteWaypoint()
        fun onDeleteWaypointConfirm(): Job

        fun getRouteLatitude(): Double
        fun getRouteLongitude(): Double
        fun getRoutePolyLine(): String
        fun onReorderEnd(): Job
        /**
         * Called while rows are dragged; onReorderEnd is the separate step that finishes a
         * reorder.
         */
        fun swapItems(fromPosition: Int, toPosition: Int): Boolean

        fun onEditWaypoint()
        fun onDeleteDay()

        fun updateWaypoints(): Job
        fun showAddLocationWhenLocationAvailable()

        fun isHorizontalTablet(): Boolean
        fun scrollToWaypoint(waypoint: ApiWaypoint?)

        fun insertHere(waypoint: ApiWaypoint?)


        fun toggleLanguage(switchToOriginalLanguage: Boolean)
    }

    interface SubPresenter : BaseAdapterSubPresenter<SubItem>

    /**
     * Marker type shared by day and place rows so both fit in one adapter list.
     */
    interface BaseItem
    interface DayItem : BaseItem {
        fun setDay(text: String)
    }

    interface PlaceItem : BaseItem {
        fun setTitle(waypoint: ApiWaypoint, language: String?)
        fun setLocation(location: String)
        fun setDuration(text: String?)
        fun setDistance(text: String?)


        /**
         * allExpanded carries the screen-wide expand-all flag so each row binds its description to
         * match.
         */
        fun setDescription(waypoint: ApiWaypoint, allExpanded: Boolean, language: String?)

        fun setPhotos(position: Int, photos: List<ApiPhoto>)
        fun setIcon(id: Int)


        /**
         * headerOffset is passed along with the position to set up the row's click listener.
         */
        fun setItemOnClickListener(position: Int, headerOffset: Int)
        fun hideLocation()
    }

    interface SubItem {
        fun setPhoto(url: String?)
    }


}
