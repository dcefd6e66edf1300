/*
 * An Exception subclass with an empty constructor and one that wraps a cause.
 */
package com.welsalor.freeontour.routesender

class RouteClientException : Exception {
    constructor() : super()
    constructor(cause: Throwable) : super(cause)
}
