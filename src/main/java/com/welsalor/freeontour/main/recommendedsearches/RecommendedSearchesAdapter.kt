/*
 * Shows recommended search rows in a RecyclerView but keeps all data in the presenter. Item count,
 * binding and clicks are handed to it, and each row's ViewHolder implements Item so the presenter
 * can set its term directly.
 */
package com.welsalor.freeontour.main.recommendedsearches

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.views.TextViewCompat

class RecommendedSearchesAdapter(private val presenter: RecommendedSearchesMvp.Presenter) : RecyclerView.Adapter<RecommendedSearchesAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Load-more rows have no term to show, so only other view types are passed to the
        // presenter for binding.
        if (getItemViewType(position) != ViewHolder.LOAD_MORE) {
            presenter.onBindItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ViewHolder.LOAD_MORE) {
            val view = parent.inflate(R.layout.item_load_more)
            ViewHolder(view)
        } else {
            val view = parent.inflate(R.layout.item_recommended_search)
            // Click positions and types reported through listen are forwarded to the presenter.
            return ViewHolder(view).listen { position, type ->
                presenter.onItemClick(position, type)
            }
        }
    }

    override fun getItemCount(): Int {
        return presenter.onGetItemCount()
    }

    /**
     * Inflates with attachToRoot false so that RecyclerView adds the row to the parent itself.
     */
    private fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, false)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view), RecommendedSearchesMvp.Item {
        override fun setSearchTerm(term: String) {
            itemView.findViewById<TextViewCompat>(R.id.recommended_search).text = term
        }

        companion object {
            /**
             * The view type checked in onCreateViewHolder and onBindViewHolder to choose the
             * load-more layout and skip binding.
             */
            const val LOAD_MORE = 1
        }
    }
}
