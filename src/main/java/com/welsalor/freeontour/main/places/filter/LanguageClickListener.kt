/*
 * Sends a language row click to the presenter, reading the country checkbox rather than the
 * amenity checkbox used by the other sections.
 */
package com.welsalor.freeontour.main.places.filter

import android.view.View
import android.widget.CheckBox

import com.welsalor.freeontour.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

internal class LanguageClickListener(private val item: CampingFilterAdapter.LanguageItem, private val viewHolder: GroupieViewHolder, private val position: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        val viewHolder = viewHolder.itemView
        val langCheckBox = viewHolder.findViewById(R.id.check_language_filter_country) as CheckBox
        val itemChecked = langCheckBox.isChecked
       // The index is relative to the language group; group at 20 and row at 21 gives 0.
       item.adapter.presenter.onLanguageItemCheck(itemChecked,
            position - item.adapter.getAdapterPosition(item.adapter.languageExpandableGroup) - 1)
    }

}
