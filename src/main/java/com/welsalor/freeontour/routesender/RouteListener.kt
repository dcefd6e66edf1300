/*
 * Callback contract that reports a route send as succeeded, answered, or failed.
 */
package com.welsalor.freeontour.routesender

interface RouteListener {

    fun onSuccess()

    fun onSuccessResponseReceived()

    fun onFailure()
}
