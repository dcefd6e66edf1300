/*
 * Callback for tab fragments, invoked by switchNav whenever their tab becomes current.
 */
package com.welsalor.freeontour.main

interface NavItemInterface {
    fun onSelect()
}
