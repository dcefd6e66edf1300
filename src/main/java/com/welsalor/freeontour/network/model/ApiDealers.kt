/*
 * Wraps a dealers list, which defaults to empty when built without arguments.
 */
package com.welsalor.freeontour.network.model

data class ApiDealers(
    val dealers: List<ApiDealer> = emptyList()
)
