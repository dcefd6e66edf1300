/*
 * Pairs an availability flag with optional, possibly null text.
 */
package com.welsalor.freeontour.network.model

data class ApiCampingAmenityFields (
    val available: Boolean,
    val availability_text: String?
)
