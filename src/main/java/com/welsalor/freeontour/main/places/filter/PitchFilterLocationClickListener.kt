/*
 * Reports a location row click in the pitch filter list through onPitchLocationItemCheck, keeping
 * it apart from the camping list's location handler.
 */
package com.welsalor.freeontour.main.places.filter

import android.view.View
import android.widget.CheckBox

import com.welsalor.freeontour.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

internal class PitchFilterLocationClickListener(private val item: PitchFilterAdapter.LocationItem, private val groupieViewHolder: GroupieViewHolder, private val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        val viewHolder = groupieViewHolder.itemView
        val amenityCheckBox = viewHolder.findViewById(R.id.check_filter_amenity) as CheckBox
        val itemChecked = amenityCheckBox.isChecked
        // The index is taken from PitchFilterAdapter's location group; group at 0 and row at 3
        // gives 2.
        item.adapter.presenter.onPitchLocationItemCheck(itemChecked,
                position - item.adapter.getAdapterPosition(item.adapter.locationExpandableGroup) - 1)
    }

}
