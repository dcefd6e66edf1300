package com.welsalor.freeontour.main.routes.details.edit

/**
 * Private to this file, so only code in this file can read it.
 */
private const val MAX_LINES_DESCRIPTION = 2
