/*
 * Lists four object kinds: article, route, camping and pitch.
 */
package com.welsalor.freeontour.utils

enum class ApiObjectType {
    ARTICLE,
    ROUTE,
    CAMPING,
    PITCH
}
