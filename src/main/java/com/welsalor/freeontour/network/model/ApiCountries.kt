/*
 * Holds a countries list, which defaults to empty when built without arguments.
 */
package com.welsalor.freeontour.network.model

data class ApiCountries(
    val countries: List<ApiCountry> = emptyList()
)
