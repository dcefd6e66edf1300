/*
 * View contract letting a presenter close the screen or get a Context, which may be null.
 */
package com.welsalor.freeontour.base

import android.content.Context

interface BaseView {
    fun exit()
    fun context(): Context?
}
