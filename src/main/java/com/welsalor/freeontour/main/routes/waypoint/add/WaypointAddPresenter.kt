package com.welsalor.freeontour.main.routes.waypoint.add

/**
 * Upper limit on the number of photos attached to one waypoint.
 */
private const val MAX_AMOUNT_OF_PHOTOS = 15
