/*
 * Holds two on/off flags, one for the membercard feature and one for the partners feature.
 */
package com.welsalor.freeontour.models

class Features(
    val membercard: Boolean,
    val partners: Boolean
)
