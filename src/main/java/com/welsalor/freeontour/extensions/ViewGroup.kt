/*
 * Inflates a layout with this group as parent, without attaching it.
 */
package com.welsalor.freeontour.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflateChild(id: Int): View = LayoutInflater.from(context).inflate(id, this, false)
