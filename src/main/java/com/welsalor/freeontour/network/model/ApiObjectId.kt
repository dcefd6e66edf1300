/*
 * Identifies an object by its numeric id together with its ApiObjectType.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.utils.ApiObjectType

class ApiObjectId(
        val id: Long,
        val objectType: ApiObjectType
    )
