// Stand-in for SheetMenu's extensions (not on Maven Central): menu items as a list, and a view's top margin.
package ru.whalemare.sheetmenu.extension

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

fun Menu.toList(): List<MenuItem> = (0 until size()).map { getItem(it) }

/** Sets the top margin to [dp] density-independent pixels; views without margins are left alone. */
fun View.marginTop(dp: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = (dp * resources.displayMetrics.density).toInt()
    layoutParams = params
}
