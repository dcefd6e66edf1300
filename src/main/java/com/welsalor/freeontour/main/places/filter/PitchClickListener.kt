/*
 * Forwards a pitch row click to the presenter with the row's checkbox state and its index inside
 * the pitch group.
 */
package com.welsalor.freeontour.main.places.filter

import android.view.View
import android.widget.CheckBox

import com.welsalor.freeontour.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

internal class PitchClickListener(private val item: CampingFilterAdapter.PitchItem, private val viewHolder: GroupieViewHolder, private val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        val viewHolder = viewHolder.itemView
        val amenityCheckBox = viewHolder.findViewById(R.id.check_filter_amenity) as CheckBox
        val itemChecked = amenityCheckBox.isChecked
        // For a group at 3 and a row at 9, the index sent is 9 - 3 - 1 = 5.
        item.adapter.presenter.onPitchItemCheck(itemChecked,
            position - item.adapter.getAdapterPosition(item.adapter.pitchExpandableGroup) - 1)
    }

}
