// Stand-in for groupie (not on Maven Central): an optional header row followed by a list of groups.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Section extends NestedGroup {
    private final Group header;
    private final List<Group> children = new ArrayList<>();

    public Section() {
        this(null, Collections.<Group>emptyList());
    }

    public Section(Group header) {
        this(header, Collections.<Group>emptyList());
    }

    public Section(Group header, Collection<? extends Group> children) {
        this.header = header;
        if (header != null) {
            header.registerGroupDataObserver(this);
        }
        addAll(children);
    }

    public void add(Group group) {
        group.registerGroupDataObserver(this);
        children.add(group);
        notifyChanged();
    }

    public void addAll(Collection<? extends Group> groups) {
        for (Group group : groups) {
            group.registerGroupDataObserver(this);
        }
        children.addAll(groups);
        notifyChanged();
    }

    /**
     * Counts only a header and the children; groupie's Section also counts its footer and a
     * placeholder shown while it has no children.
     */
    @Override
    public int getGroupCount() {
        return (header == null ? 0 : 1) + children.size();
    }

    @Override
    public Group getGroup(int index) {
        if (header == null) {
            return children.get(index);
        }
        return index == 0 ? header : children.get(index - 1);
    }
}
