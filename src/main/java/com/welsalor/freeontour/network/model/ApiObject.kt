/*
 * Memberless open class, used as the element type of ApiObjectFavorites lists.
 */
package com.welsalor.freeontour.network.model

open class ApiObject
