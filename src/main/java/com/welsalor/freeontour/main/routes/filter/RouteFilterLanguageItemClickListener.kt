package com.welsalor.freeontour.main.routes.filter

import android.view.View
import android.widget.CheckBox

import com.welsalor.freeontour.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class RouteFilterLanguageItemClickListener(private val adapter: RouteFilterAdapter, private val viewHolder: GroupieViewHolder, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // With the language group at adapter position 3, a click at position 5 reaches the
        // presenter as item 1.
        val isChecked = viewHolder.itemView.findViewById<CheckBox>(R.id.check_language_filter_country).isChecked
        // Position relative to the first item inside the language group (the header takes one slot)
        adapter.presenter.onLanguageItemCheck(isChecked, position - adapter.getAdapterPosition(adapter.languageExpandableGroup) - 1)
    }

}
