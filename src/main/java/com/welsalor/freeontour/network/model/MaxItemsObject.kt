/*
 * An ApiObject subclass that adds no members of its own.
 */
package com.welsalor.freeontour.network.model

class MaxItemsObject : ApiObject()
