/*
 * Gates the Material app bar behavior on one mutable flag: each of the three overridden callbacks
 * checks shouldScroll first and only then hands over to the superclass, so changing the flag takes
 * effect from the next touch or the next nested-scroll start.
 */
package com.welsalor.freeontour.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * App bar behavior that can be locked: while shouldScroll is false, neither touches on the bar nor
 * nested scrolls move it.
 */
class CustomAppBarLayoutBehavior(context: Context, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {

    /**
     * This is read on every callback. A nested scroll that has already started keeps going,
     * because only its start is gated.
     */
    var shouldScroll = true

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean =
            shouldScroll && super.onInterceptTouchEvent(parent, child, ev)

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean =
            shouldScroll && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)

    override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean =
            shouldScroll && super.onTouchEvent(parent, child, ev)
}
