/*
 * The parent fragment of the waypoint menu sheet implements these callbacks to carry out the
 * chosen action; each callback receives the waypoint exactly as the sheet's presenter passed it,
 * which may be null.
 */
package com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet

import com.welsalor.freeontour.network.model.ApiWaypoint

interface WaypointMenuBottomSheetInterface {
    fun openInMap(waypoint: ApiWaypoint?)
    fun openCamping(waypoint: ApiWaypoint?)
    fun openWaypointAdd(waypoint: ApiWaypoint?)
    fun openPitch(waypoint: ApiWaypoint?)
    fun openPartner(waypoint: ApiWaypoint?)
    fun sendToCar(waypoint: ApiWaypoint?)
    fun openEdit(waypoint: ApiWaypoint?)
    fun deleteWaypoint(waypoint: ApiWaypoint?)
}
