/*
 * Wraps a list of PhotoOrder entries so they serialize under a photos key.
 */
package com.welsalor.freeontour.network.model

data class PhotoOrderHolder(val photos: List<PhotoOrder>)
