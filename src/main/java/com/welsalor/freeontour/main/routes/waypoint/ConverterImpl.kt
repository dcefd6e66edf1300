/*
 * Builds the create and edit request bodies from one waypoint model by copying its fields across
 * by name. The presenter calls the create mapping just before it posts a new waypoint.
 */
package com.welsalor.freeontour.main.routes.waypoint

import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointEdit
import com.welsalor.freeontour.network.model.ApiWaypointNew

class ConverterImpl : Converter {
    /**
     * The create body carries no id, countryId or placeId, and its country is always null whatever
     * the source holds.
     */
    override fun convertWaypointNew(waypoint: ApiWaypoint): ApiWaypointNew = ApiWaypointNew(
        routeId = waypoint.routeId,
        orderId = waypoint.orderId,
        objectId = waypoint.objectId,
        objectType = waypoint.objectType,
        name = waypoint.name,
        address = waypoint.address,
        city = waypoint.city,
        country = null,
        description = waypoint.description,
        geoLat = waypoint.geoLat,
        geoLong = waypoint.geoLong,
        type = waypoint.type
    )

    /**
     * The edit body also carries the waypoint id, countryId and placeId, and its country is again
     * always null.
     */
    override fun convertWaypointEdit(waypoint: ApiWaypoint): ApiWaypointEdit = ApiWaypointEdit(
        id = waypoint.id,
        routeId = waypoint.routeId,
        orderId = waypoint.orderId,
        objectId = waypoint.objectId,
        objectType = waypoint.objectType,
        name = waypoint.name,
        address = waypoint.address,
        city = waypoint.city,
        countryId = waypoint.countryId,
        country = null,
        description = waypoint.description,
        geoLat = waypoint.geoLat,
        geoLong = waypoint.geoLong,
        type = waypoint.type,
        placeId = waypoint.placeId
    )
}
