/*
 * Declares how one full waypoint model is mapped to the two request bodies used to create or edit
 * a waypoint.
 */
package com.welsalor.freeontour.main.routes.waypoint

import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointEdit
import com.welsalor.freeontour.network.model.ApiWaypointNew

interface Converter {
    fun convertWaypointNew(waypoint: ApiWaypoint): ApiWaypointNew
    fun convertWaypointEdit(waypoint: ApiWaypoint): ApiWaypointEdit
}
