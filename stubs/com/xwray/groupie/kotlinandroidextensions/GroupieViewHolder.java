// Stand-in for groupie's Kotlin Android Extensions part (not on Maven Central): a view holder the synthetic views resolve on.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

import kotlinx.android.extensions.LayoutContainer;

public class GroupieViewHolder extends com.xwray.groupie.GroupieViewHolder implements LayoutContainer {

    public GroupieViewHolder(View containerView) {
        super(containerView);
    }

    @Override
    public View getContainerView() {
        return itemView;
    }
}
