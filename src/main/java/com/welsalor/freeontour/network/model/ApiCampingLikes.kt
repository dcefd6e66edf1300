/*
 * Wraps the list of campings found under the JSON key "likes".
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiCampingLikes(@field:SerializedName("likes")
                           val likes: List<ApiCamping>)
