package com.welsalor.freeontour.main.profile.favorites

/**
 * The limit of 50 is file-private and applies only within this presenter file.
 */
private const val MAX_ITEMS = 50
