// Stand-in for groupie (not on Maven Central): a group made of groups, whose rows are its children's rows in order.
package com.xwray.groupie;

public abstract class NestedGroup implements Group, GroupDataObserver {
    private GroupDataObserver observer;

    public abstract int getGroupCount();

    public abstract Group getGroup(int index);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += getGroup(i).getItemCount();
        }
        return count;
    }

    @Override
    public Item getItem(int position) {
        int rest = position;
        for (int i = 0; i < getGroupCount(); i++) {
            Group group = getGroup(i);
            if (rest < group.getItemCount()) {
                return group.getItem(rest);
            }
            rest -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("No row " + position + " in a group of " + getItemCount());
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        this.observer = observer;
    }

    /**
     * Any child change goes up as a change of this whole group, whereas groupie reports only that
     * child's range of rows.
     */
    @Override
    public void onChanged(Group group) {
        notifyChanged();
    }

    protected void notifyChanged() {
        if (observer != null) {
            observer.onChanged(this);
        }
    }
}
