/*
 * Contract for objects whose displayed comment total can be replaced with a new count.
 */
package com.welsalor.freeontour.network.model

interface Commentable {
    fun updateCommentCount(count: Long)
}
