/*
 * Gson model wrapping the "articles" list on top of the AbsBaseApi type.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi
import com.google.gson.annotations.SerializedName

data class ApiArticles(@SerializedName("articles") val articles: List<ApiArticle>) : AbsBaseApi()
