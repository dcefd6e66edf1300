/*
 * Wraps a list of ApiPitch values in a type extending AbsBaseApi.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi

data class ApiPitches(val pitches: List<ApiPitch>) : AbsBaseApi()
