package com.welsalor.freeontour.main.places.map

/**
 * Top-level constants, reachable across this package without a class prefix.
 */
const val MIN_ZOOM = 1.0

const val MAX_ZOOM = 16

const val RADIUS_DIVIDER = 500

const val RADIUS_MULTIPLIER = 1000

const val LOGARITHM = 2.0

const val DURATION = 300
