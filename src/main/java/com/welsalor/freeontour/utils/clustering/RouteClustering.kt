/*
 * Declares private z-index levels: 1 for normal markers and 2 for markers kept on top.
 */
package com.welsalor.freeontour.utils.clustering

private const val NORMAL_Z_INDEX = 1f

private const val ON_TOP_Z_INDEX = 2f
