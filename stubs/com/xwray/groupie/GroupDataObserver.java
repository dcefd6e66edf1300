// Stand-in for groupie (not on Maven Central): hears that a group's rows changed.
package com.xwray.groupie;

public interface GroupDataObserver {
    void onChanged(Group group);
}
