package com.welsalor.freeontour.main.places.details

/**
 * One fewer than AMOUNT_OF_TABS, used when partners are left out.
 */
private const val AMOUNT_OF_TABS_WITHOUT_PARTNERS = 3
private const val AMOUNT_OF_TABS = 4
