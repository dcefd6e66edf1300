/*
 * Orders waypoints by type rank: geo, camping, pitch, partner, then any other type, with equal
 * ranks comparing as 0. Items must be ApiWaypointNew at runtime, or the cast throws
 * ClassCastException.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import com.welsalor.freeontour.network.model.ApiWaypointNew

class SectionComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val order1 = when((o1 as ApiWaypointNew).type) {
            "geo" -> 1
            "camping" -> 2
            "pitch" -> 3
            "partner" -> 4
            else -> 5
        }
        val order2 = when((o2 as ApiWaypointNew).type) {
            "geo" -> 1
            "camping" -> 2
            "pitch" -> 3
            "partner" -> 4
            else -> 5
        }

        return compareValues(order1, order2)
    }
}
