package com.welsalor.freeontour.main.routes.waypoint.search

private const val TASK_WAIT_TIME = 2L

private const val ONE_FILTER_MARKER_ITEMS = 100
private const val ONE_FILTER_LIST_ITEMS = 24

private const val ALL_FILTERS_MARKER_ITEMS = 33
private const val ALL_FILTERS_LIST_ITEMS = 5

private const val AMOUNT_OF_SEARCHES_WITHOUT_PARTNERS = 3
private const val AMOUNT_OF_SEARCHES = 4

/**
 * Index of latitude and longitude in a two-element coordinate pair.
 */
private const val LAT = 0
private const val LON = 1
