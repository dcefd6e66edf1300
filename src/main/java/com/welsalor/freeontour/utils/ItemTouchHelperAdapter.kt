package com.welsalor.freeontour.utils

/**
 * Drag-to-reorder contract. onItemMove fires on every single shift during a drag, so it runs many
 * times per gesture. onClearView fires once when the item is released.
 */
interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and **not** at the end of a "drop" event.<br></br>
     * <br></br>
     * Implementations should call [RecyclerView.Adapter.notifyItemMoved] after
     * adjusting the underlying data to reflect this move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition Then resolved position of the moved item.
     * @return True if the item was moved to the new adapter position.
     *
     * @see RecyclerView.ViewHolder.getAdapterPosition
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * Called when an item has been dropped.<br></br>
     * Implementations should call [RecyclerView.Adapter.notifyItemChanged] after
     * adjusting the underlying data to reflect this move.
     *
     * @see RecyclerView.ViewHolder.getAdapterPosition
     */
    fun onClearView()
}
