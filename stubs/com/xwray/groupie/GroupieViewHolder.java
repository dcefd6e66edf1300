// Stand-in for groupie (not on Maven Central): the view holder that keeps the item bound to it.
package com.xwray.groupie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    private Item item;

    public GroupieViewHolder(View rootView) {
        super(rootView);
    }

    /** Called by the adapter before item.bind; a null listener leaves the row's own clicks alone. */
    public void bind(Item item, final OnItemClickListener listener) {
        this.item = item;
        if (listener != null) {
            itemView.setOnClickListener(item.isClickable()
                    ? view -> listener.onItemClick(this.item, view) : null);
        }
    }

    public Item getItem() {
        return item;
    }

    public View getRoot() {
        return itemView;
    }
}
