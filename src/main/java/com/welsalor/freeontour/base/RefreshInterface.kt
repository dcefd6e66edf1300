package com.welsalor.freeontour.base

/**
 * Interface for refreshing the screen
 */
interface RefreshInterface {
    /**
     * Method used for refreshing a screen
     */
    fun refresh()
}
