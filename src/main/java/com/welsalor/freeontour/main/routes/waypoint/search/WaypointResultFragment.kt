package com.welsalor.freeontour.main.routes.waypoint.search

/**
 * Map camera zoom; higher values show a smaller area.
 */
private const val ZOOM_LEVEL = 8f

private const val BIG_PADDING = 200
private const val SMALL_PADDING = 25
private const val CORNER_RADIUS = 12
