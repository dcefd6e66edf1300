package com.welsalor.freeontour.extensions

import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import com.welsalor.freeontour.R

/**
 * sets a listener on the search view to listen for query updates.
 * this is more concise than setting a standard [SearchView.OnQueryTextListener] while passing through only wanting to handle one call of it
 */
inline fun SearchView.onQueryChange(crossinline action: (String) -> Unit) = setOnQueryTextListener(object : SearchView.OnQueryTextListener {
    // Submit is consumed here. Only text changes reach action.
    override fun onQueryTextSubmit(query: String?) = true
    override fun onQueryTextChange(newText: String) = true.also { action(newText) }
})

/**
 * fixes a bug when the views in the layout are not left side aligned
 */
fun SearchView.fixLayout() {
    // Removes the width cap so the expanded view can fill the available space.
    maxWidth = Int.MAX_VALUE

    //clear the left margin of the search edit frame through its LinearLayout.LayoutParams
    val ll = findViewById<LinearLayout>(R.id.search_edit_frame)
    (ll.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
}
