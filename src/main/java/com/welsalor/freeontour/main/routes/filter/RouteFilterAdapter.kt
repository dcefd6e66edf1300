/*
 * Shows a single collapsible country section built from the presenter's languages, and the
 * constructor builds it at once through updateData. Unlike the place filters, each row stores its
 * own index, and the header is an inner class that calls the presenter directly.
 */
package com.welsalor.freeontour.main.routes.filter

import com.welsalor.freeontour.R
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * The route filter's country list: an expandable header with one checkable row per country; the
 * presenter binds the rows and receives the checks.
 */
class RouteFilterAdapter(val presenter: RouteFilterMvp.Presenter) : GroupAdapter<GroupieViewHolder>() {

    lateinit var languageExpandableGroup: ExpandableGroup
    private lateinit var header: LanguageHeaderItem

    init {
        updateData()
    }

    fun updateData() {
        // Keeps the open or closed state across rebuilds. On the first call, from init, the group
        // is not yet set, so the section starts closed.
        val expanded = this::languageExpandableGroup.isInitialized && languageExpandableGroup.isExpanded
        clear()
        header = LanguageHeaderItem()
        languageExpandableGroup = ExpandableGroup(header, expanded)
        // One row per index of the language list: for example, indices 0 to 2 for three countries.
        languageExpandableGroup.addAll(presenter.getLanguages().indices.map { LanguageItem(it) })
        add(languageExpandableGroup)
    }

    fun refreshSelectedLanguagesFlags() {
        // Only the header is notified here.
        header.notifyChanged()
    }

    inner class LanguageHeaderItem : Item(), ExpandableItem {
        private lateinit var group: ExpandableGroup

        override fun getLayout() = R.layout.item_language_filter_header

        override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
            group = onToggleListener
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            presenter.onLanguagesHeaderBind(viewHolder, position)
            viewHolder.itemView.setOnClickListener {
                group.onToggleExpanded()
                presenter.onLanguageSectionExpanded(viewHolder, group.isExpanded)
            }
        }
    }

    inner class LanguageItem(private val index: Int) : Item() {
        override fun getLayout() = R.layout.item_language_filter

        /**
         * The presenter gets the stored index, while the click listener gets the adapter position.
         */
        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            presenter.onLanguagesItemBind(viewHolder, index)
            viewHolder.itemView.findViewById<android.view.View>(R.id.check_language_filter_country)
                    .setOnClickListener(RouteFilterLanguageItemClickListener(this@RouteFilterAdapter, viewHolder, position))
        }
    }
}
