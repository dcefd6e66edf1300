/*
 * Adapts the outer recommendations list, with one row per category. Each row hosts a nested
 * RecyclerView whose RecommendationsAdapter receives the same presenter cast to SubPresenter. The
 * item count and binding are delegated to the presenter, which fills each holder through setTitle
 * and setAdapter. The nested list is built once per holder in init, so a recycled holder keeps its
 * layout manager and adapter, and a rebind only changes the title and category.
 */
package com.welsalor.freeontour.main.articles.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.utils.ArticleCategoryLayoutManager
import com.welsalor.freeontour.utils.ArticlesDecor
import com.welsalor.freeontour.views.TextViewCompat

class ArticleRecommendationsAdapter(
    private val presenter: ArticleDetailsMvp.Presenter,
    private val context: Context?
) : RecyclerView.Adapter<ArticleRecommendationsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder itself is passed as the Item view, so the presenter writes into it directly.
        presenter.onBindItem(
            presenterView = holder,
            position = position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with attachToRoot false, because RecyclerView attaches it.
        val view = parent.inflate(R.layout.item_article_category)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()

    private fun ViewGroup.inflate(layoutId: Int): View {
        return LayoutInflater
            .from(this.context)
            .inflate(
                layoutId,
                this,
                false
            )
    }

    inner class ViewHolder(private val view: View) :
            RecyclerView.ViewHolder(view),
            ArticleDetailsMvp.Item {

        override fun setTitle(title: String?) {
            view.findViewById<TextViewCompat>(R.id.text_article_category_title).apply {
                text = title
            }
        }

        init {
            view.findViewById<RecyclerView>(R.id.recycler_article_category).apply {
                // The tablet check and screen width are read only at holder creation, so a later
                // change affects only holders created afterwards.
                val layoutManager = if (!presenter.isTablet()) {
                    LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                } else {
                    ArticleCategoryLayoutManager(
                        context = itemView.context,
                        screenWidth = presenter.getScreenWidth(),
                        itemPadding = itemView.resources.getDimensionPixelSize(R.dimen.space_default)
                    )
                }
                setLayoutManager(layoutManager)

                // The cast holds because ArticleDetailsMvp.Presenter extends SubPresenter.
                setAdapter(RecommendationsAdapter(
                    presenter = presenter as ArticleDetailsMvp.SubPresenter,
                    context = this@ArticleRecommendationsAdapter.context))

                addItemDecoration(ArticlesDecor(
                    margin = itemView.resources.getDimensionPixelSize(R.dimen.space_default)))
            }

            view.findViewById<Button>(R.id.button_article_category_view_all).apply {
                // The "view all" button is hidden on every row.
                show(false)
            }
        }

        /**
         * The cast assumes the RecommendationsAdapter set in init, and rebinding reuses it by
         * setting only a new category.
         */
        override fun setAdapter(category: String) {
            view.findViewById<RecyclerView>(R.id.recycler_article_category).apply {
                (adapter as RecommendationsAdapter).category = category
            }
        }
    }
}
