/*
 * Shows one category's list in a RecyclerView, with all data taken from the shared sub-presenter
 * under the category string. The presenter gives the count, binds each holder through the Category
 * interface, and gets each click with parent and child positions.
 */
package com.welsalor.freeontour.main.articles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import kotlinx.android.synthetic.main.item_category.view.*

class ArticleCategoriesAdapter(private val presenter: ArticlesMvp.SubPresenter,
                               val category: String)
    : RecyclerView.Adapter<ArticleCategoriesAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view),
        ArticlesMvp.Category {

        override fun setTitle(title: String?) {
            itemView.category_title.text = title
        }

        override fun setPhoto(url: String?) {
            GlideApp.with(itemView)
                    .load(url)
                    .into(itemView.category_image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflate(R.layout.item_category, parent)

        // The listen extension reports the tapped position pair, which is passed on together with
        // this adapter's category.
        return ViewHolder(view).listen { parentPosition, childPosition ->
            presenter.onSubItemClick(category, parentPosition, childPosition)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindSubItem(category, holder, position)
    }

    override fun getItemCount(): Int {
        return presenter.onGetItemSubCount(category)
    }

    // attachToRoot is false because the RecyclerView attaches the item view itself.
    private fun inflate(layoutRes: Int, parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    }
}
