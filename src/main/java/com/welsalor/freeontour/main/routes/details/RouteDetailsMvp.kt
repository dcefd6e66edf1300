/*
 * Declares the contract between the route details screen and its presenter. The View exposes the
 * ids the presenter reads when attached and receives rendering, navigation and broadcast calls.
 * The Presenter receives tab changes, menu actions and waypoint actions from the screen. Methods
 * returning Job start asynchronous work that callers can join or cancel; in RouteDetailsPresenter
 * they run on the main dispatcher as children of its job.
 */
package com.welsalor.freeontour.main.routes.details

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface RouteDetailsMvp {
    interface View : BaseNetworkView, Progressable, OnboardingCarousel {
        /**
         * RouteDetailsPresenter reads these on attach and refresh. A negative routeId is accepted
         * only when both hashedRouteId and shareToken are non-empty, and a commentId other than -1
         * makes the screen open the comments tab.
         */
        val hashedRouteId: String?
        val shareToken: String?
        val commentId: Long
        val routeId: Long

        fun setTitle(title: String?)
        /**
         * The count arrives already formatted as text, and the drawable selects a filled or
         * outline heart.
         */
        fun setLiked(count: String, @DrawableRes imageResId: Int)
        fun setFavorited(@DrawableRes imageResId: Int)
        fun setCommentCount(count: Int)
        fun setPhoto(photoUrl: GlideUrl?)
        fun setPhoto(@DrawableRes id: Int)
        fun showEditButton(show: Boolean)
        fun toRouteTab()
        fun toWaypoint(position: Int)
        fun toCommentTab()

        fun editRoute(routeId: Long)
        fun copyRoute()
        /**
         * RouteDetailsPresenter passes the route's share URL as the title argument, together with
         * whether send-to-car is available.
         */
        fun shareRoute(title: String, shouldShowSendToCar: Boolean)
        fun refreshRoutesAndFinish()
        fun launchRouteDetails(updatedRouteId: Long)
        fun openPartnerDetails(partnerId: Long, isOnline: Boolean)
        fun broadcastItemRemoved()
        fun broadcastRouteChanged(routeId: Long, hashedRouteId: String?, shareToken: String?)
        fun broadcastWaypointsAdded()
        fun openPlaceDetails(placeId: Long, isCamping: Boolean)
        fun openMaps(latitude: Double, longitude: Double, waypointName: String?)

        fun showContent(routeId: Long, hashedRouteId: String?, shareToken: String?, commentCount: Long, userOwnsRoute: Boolean)
        fun showEditWaypoint(routeId: Long, hashedRouteId: String, waypoint: ApiWaypoint)
        fun showUpdatedRouteSnackbar()
        fun closeSendToCar()
        fun showSendToCarNotify(address: String)
        fun showSendToCarError(error: String)
    }

    interface Presenter : BaseNetworkPresenter<View>, Authorisation {

        fun onTabSelected(selected: Int)
        fun onLikeToggle(): Job
        fun onFavoriteToggle(): Job
        fun onCommentCountChanged(routeType: String?, routeId: Long?, count: Int?): Job
        fun isOwnRoute(): Boolean
        fun onShare(): Job
        /**
         * RouteDetailsPresenter returns immediately when the flag is false; otherwise it sends the
         * whole route to a saved device or opens the send-to-car sheet.
         */
        fun onSendToCar(fragmentManager: FragmentManager, showFirstTime: Boolean)
        fun sendToCar(fragmentManager: FragmentManager, waypoint: ApiWaypoint?)

        fun openWaypoint(position: Int)
        fun openInMap(waypoint: ApiWaypoint?)
        fun openCamping(waypoint: ApiWaypoint?)
        fun openPitch(waypoint: ApiWaypoint?)
        fun openPartner(waypoint: ApiWaypoint?)
        fun openEdit(waypoint: ApiWaypoint?)
        fun deleteWaypoint(waypoint: ApiWaypoint?): Job

        fun refresh()
        fun updateRoute(routeId: Long?, hashedRouteId: String?, shareToken: String?): Job
        fun updateTitle(title: String?)

        fun copyRoute(): Job
        fun deleteRoute(): Job
        fun onEdit()

        /**
         * The offset is 1 on a horizontal tablet and 0 otherwise. Pager and presenter add it to or
         * subtract it from tab positions, so the map tab is left out of the pager on such tablets.
         */
        fun isHorizontalTablet(): Boolean
        fun tabletHorizontalOffset(): Int
    }
}
