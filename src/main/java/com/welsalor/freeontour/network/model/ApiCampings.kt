/*
 * Carries the list of campings read from the key "campings" and extends AbsBaseApi.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi

data class ApiCampings(val campings: List<ApiCamping>) : AbsBaseApi()
