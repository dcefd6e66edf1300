/*
 * Belongs to the pitch filter list: it reports a facilities row click as the checkbox state plus
 * the row's index counted against PitchFilterAdapter's facilities group.
 */
package com.welsalor.freeontour.main.places.filter

import android.view.View
import android.widget.CheckBox

import com.welsalor.freeontour.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

internal class PitchFilterFacilitiesClickListener(private val item: PitchFilterAdapter.FacilitiesItem, private val groupieViewHolder: GroupieViewHolder, private val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        val viewHolder = groupieViewHolder.itemView
        val amenityCheckBox = viewHolder.findViewById(R.id.check_filter_amenity) as CheckBox
        val itemChecked = amenityCheckBox.isChecked
        // With the group at 1 and the row at 4, the index passed is 4 - 1 - 1 = 2.
        item.adapter.presenter.onPitchFacilitiesItemCheck(itemChecked,
                position - item.adapter.getAdapterPosition(item.adapter.facilitiesExpandableGroup) - 1)
    }
}
