/*
 * Wraps the list of categories found under the JSON key "categories".
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiCategories(@field:SerializedName("categories")
                         val categories: List<ApiCategory>)
