package com.welsalor.freeontour.main

/**
 * The profile tab position differs depending on whether partners are shown.
 */
private const val INDEX_PROFILE = 0

private const val INDEX_PROFILE_WITHOUT_PARTNERS = 1
