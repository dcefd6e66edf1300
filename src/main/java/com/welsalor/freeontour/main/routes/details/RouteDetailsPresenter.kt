package com.welsalor.freeontour.main.routes.details

/**
 * In milliseconds; compare only with millisecond time differences.
 */
private const val MIN_MILLISECONDS_BETWEEN_UPDATES: Int = 10 * 1000 // 10 seconds
