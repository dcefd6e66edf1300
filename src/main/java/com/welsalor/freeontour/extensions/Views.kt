/*
 * Kotlin extension helpers for views: toggling visibility, hiding or showing the soft keyboard,
 * animating an expand arrow, and applying a text appearance across API levels.
 */
package com.welsalor.freeontour.extensions

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

/**
 * GONE frees the view's layout space, while visible() below uses INVISIBLE and keeps it.
 */
fun View.show(show: Boolean) {
    this.visibility = if (show) View.VISIBLE else View.GONE
}

fun View.visible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.rotateArrow(expanded: Boolean) {
    animate().rotation(if (expanded) 180f else 0f)
}

/**
 * Before API 23 only the overload that takes a Context exists.
 */
fun TextView.style(style: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(style)
    } else {
        setTextAppearance(context, style)
    }
}
