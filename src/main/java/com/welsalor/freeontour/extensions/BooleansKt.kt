/*
 * true.then(x) returns x, while false.then(x) returns null.
 */
package com.welsalor.freeontour.extensions

fun <T> Boolean.then(param: T): T? = if (this) param else null
