/*
 * Holds a dealer's id and name, with defaults of zero and an empty name.
 */
package com.welsalor.freeontour.network.model

data class ApiDealer(
    val id: Long = 0,
    val name: String = ""
)
