/*
 * Defines the contract between the waypoint menu sheet and its presenter. The presenter is
 * attached and then initialised with the route context. It reveals menu rows through the View
 * setters and, after row clicks, calls the View's open methods with the waypoint.
 */
package com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.network.model.ApiWaypoint

interface WaypointMenuBottomSheetMvp {

    /**
     * The setters only reveal rows, except setMapsGone, which hides the map row; in the sheet's
     * implementation the open methods carry out the action and then dismiss the sheet.
     */
    interface View : BaseView, OnboardingCarousel {
        fun setMapVisible()
        fun setDeleteVisible()
        fun setCampingVisible()
        fun setPitchVisible()
        fun setPartnerVisible()
        fun setOpenInCarVisible()
        fun setEditVisible()
        fun setInsertHereVisible()
        fun openInMap(waypoint: ApiWaypoint?)
        fun openCamping(waypoint: ApiWaypoint?)
        fun openWaypointAdd(waypoint: ApiWaypoint?)
        fun openPitch(waypoint: ApiWaypoint?)
        fun openPartner(waypoint: ApiWaypoint?)
        fun sendToCar(waypoint: ApiWaypoint?)
        fun openEdit(waypoint: ApiWaypoint?)
        fun onDelete(waypoint: ApiWaypoint?)
        fun setMapsGone()
        fun enableOpenCampingIfAuthorised(waypoint: ApiWaypoint?)
    }

    interface Presenter : BasePresenter<View>, Authorisation {


        /**
         * The sheet calls this once, right after onAttach in onViewCreated, passing -1 for missing
         * ids, false for missing flags and null for a missing share token.
         */
        fun init(
            isOwnRoute: Boolean,
            canSendToCar: Boolean,
            waypointId: Long,
            isEditMode: Boolean,
            routeId: Long,
            shareToken: String?
        )


        fun onMapClick()
        fun onPlaceClick()
        fun onCarClick()
        fun onDeleteClick()
        fun onEditClick()
        fun onInsertClick()
    }

}
