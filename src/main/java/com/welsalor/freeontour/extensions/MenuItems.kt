package com.welsalor.freeontour.extensions

import android.view.MenuItem

/**
 * invoke the [action] when the user collapses the menu item
 */
fun MenuItem.onCollapse(action: () -> Unit): MenuItem = setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
    // Returning true lets the expand and collapse go ahead. False would block them.
    override fun onMenuItemActionExpand(item: MenuItem) = true
    override fun onMenuItemActionCollapse(item: MenuItem) = true.also{ action() }
})
