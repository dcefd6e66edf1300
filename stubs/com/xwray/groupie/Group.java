// Stand-in for groupie (not on Maven Central): a run of adapter rows, one item or a group of groups.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    /** The item at a position counted within this group. */
    Item getItem(int position);

    /** Tells the observer (the parent group or the adapter) when the rows change; null unregisters. */
    void registerGroupDataObserver(GroupDataObserver observer);
}
