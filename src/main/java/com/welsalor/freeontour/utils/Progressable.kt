/*
 * Lets a component be told to show or hide its progress indicator.
 */
package com.welsalor.freeontour.utils

interface Progressable {
    fun showProgress(show: Boolean)
}
