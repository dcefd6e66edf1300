package com.welsalor.freeontour.extensions

import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

/**
 * Extension to handle the general gotcha of using ViewHolder.getAdapterPosition().
 *
 * Use this method when you want to listen to when a user has selected a certain view from your ViewHolder.
 *
 * The event function argument takes in the [adapterPosition] of the selected view and the [viewType].
 */
inline fun <T : RecyclerView.ViewHolder> T.listen(crossinline event: (adapterPosition: Int, viewType: Int) -> Unit): T {
    try {
        itemView.setOnClickListener {
            // The position is read at click time, so it follows moves after binding. It can be
            // NO_POSITION (-1) while a layout is pending.
            event(adapterPosition, itemViewType)
        }
    } catch ( e: IllegalStateException ) {
        Timber.e(e)
    }

    return this
}
