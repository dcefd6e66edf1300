/*
 * Declares a single yes-or-no check of whether authorisation is granted.
 */
package com.welsalor.freeontour.base

interface Authorisation {
    fun isAuthorised(): Boolean
}
