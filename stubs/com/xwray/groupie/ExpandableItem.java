// Stand-in for groupie (not on Maven Central): a header item that is handed the group it expands.
package com.xwray.groupie;

public interface ExpandableItem {
    void setExpandableGroup(ExpandableGroup onToggleListener);
}
