package com.welsalor.freeontour.base

import com.google.gson.annotations.SerializedName
import com.welsalor.freeontour.network.model.ApiMeta

/**
 * Base of the paged list bodies: the server sends the paging envelope under "meta".
 */
open class AbsBaseApi(
    @SerializedName("meta") val meta: ApiMeta? = null
)
