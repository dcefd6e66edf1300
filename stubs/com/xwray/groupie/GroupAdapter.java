// Stand-in for groupie (not on Maven Central): a RecyclerView adapter over the rows of its groups, flattened in order.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH>
        implements GroupDataObserver {
    private final List<Group> groups = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private Item lastItemForViewType;

    public void add(Group group) {
        group.registerGroupDataObserver(this);
        groups.add(group);
        // Redraws every row, where groupie reports only the added group's rows as inserted.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends Group> groups) {
        for (Group group : groups) {
            group.registerGroupDataObserver(this);
        }
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    public void clear() {
        for (Group group : groups) {
            group.registerGroupDataObserver(null);
        }
        groups.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    public Item getItem(int position) {
        int rest = position;
        for (Group group : groups) {
            if (rest < group.getItemCount()) {
                return group.getItem(rest);
            }
            rest -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("No row " + position + " of " + getItemCount());
    }

    /** The adapter position of the group's first row (for an item, its own row); -1 when not shown. */
    public int getAdapterPosition(Group group) {
        if (group.getItemCount() == 0) {
            return -1;
        }
        Item first = group.getItem(0);
        for (int position = 0; position < getItemCount(); position++) {
            if (getItem(position) == first) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        lastItemForViewType = getItem(position);
        return lastItemForViewType.getViewType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        Item item = itemForViewType(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(item.getLayout(), parent, false);
        return (VH) item.createViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        Item item = getItem(position);
        holder.bind(item, onItemClickListener);
        item.bind(holder, position);
    }

    @Override
    public void onChanged(Group group) {
        // Any change in a group redraws every row, where groupie notifies only that group's range
        // of rows.
        notifyDataSetChanged();
    }

    private Item itemForViewType(int viewType) {
        if (lastItemForViewType != null && lastItemForViewType.getViewType() == viewType) {
            return lastItemForViewType;
        }
        for (int position = 0; position < getItemCount(); position++) {
            Item item = getItem(position);
            if (item.getViewType() == viewType) {
                return item;
            }
        }
        throw new IllegalStateException("No item has view type " + viewType);
    }
}
