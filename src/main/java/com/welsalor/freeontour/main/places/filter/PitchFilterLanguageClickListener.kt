/*
 * Handles a language row in the pitch filter list and reports it through the same
 * onLanguageItemCheck the camping list uses.
 */
package com.welsalor.freeontour.main.places.filter

import android.view.View
import android.widget.CheckBox

import com.welsalor.freeontour.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

internal class PitchFilterLanguageClickListener(private val item: PitchFilterAdapter.LanguageItem, private val groupieViewHolder: GroupieViewHolder, private val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        val viewHolder = groupieViewHolder.itemView
        val langCheckBox = viewHolder.findViewById(R.id.check_language_filter_country) as CheckBox
        val itemChecked = langCheckBox.isChecked
        // The index is counted against PitchFilterAdapter's language group; group at 5 and row at
        // 7 gives 1.
        item.adapter.presenter.onLanguageItemCheck(itemChecked,
                position - item.adapter.getAdapterPosition(item.adapter.languageExpandableGroup) - 1)
    }

}
