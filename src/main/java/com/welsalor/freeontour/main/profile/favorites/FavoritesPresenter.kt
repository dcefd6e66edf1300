package com.welsalor.freeontour.main.profile.favorites

/**
 * File-private limit of 5, visible only inside this presenter file.
 */
private const val MAX_ITEMS = 5
