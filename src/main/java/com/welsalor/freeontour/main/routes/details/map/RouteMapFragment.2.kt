package com.welsalor.freeontour.main.routes.details.map

private const val MAX_ZOOM = 16
private const val MIN_ZOOM = 1.0
private const val LOGARITHM = 2.0
private const val RADIUS_MULTIPLIER = 1000
private const val RADIUS_DIVIDER = 500
private const val DEFAULT_ZOOM = 8f
private const val MIN_MILLISECONDS_BETWEEN_UPDATES = 250
private const val EXTRA_ZOOM_SELECTED_WAYPOINT = 3.5f
private const val DURATION = 300
/**
 * Kept as a Long literal, unlike the Int, Double and Float constants above.
 */
private const val CLICK_DELAY_AFTER_DECLUSTERING = 2_000L
