/*
 * Hosts an ArticleDetailsFragment and copies the article id, slug, comment id and category
 * background from the launching intent into that fragment's arguments.
 */
package com.welsalor.freeontour.main.articles.details

import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle

class ArticleDetailsActivity : BaseActivity() {

    override val presenter: BasePresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // When launched by slug only, as openArticle does, the id extras fall back to -1 and
            // that -1 is forwarded into the arguments.
            val articleId = intent.getLongExtra("bundle_article_id", -1)
            val articleSlug = intent.getStringExtra("bundle_article_slag") ?: ""
            val commentId = intent.getLongExtra("bundle_comment_id", -1)
            // The fallback is a resource id, not a color value, because the fragment later loads
            // it as a drawable.
            val categoryBackground =
                    intent.getIntExtra("bundle_article_category_background", R.color.accent)
            addFragment(
                fragment = ArticleDetailsFragment()
                        .addToBundle("bundle_article_id", articleId)
                        .addToBundle("bundle_article_slag", articleSlug)
                        .addToBundle("bundle_article_category_background", categoryBackground)
                        .addToBundle("bundle_comment_id", commentId)
            )
        }
    }

    override fun exit() {
        finish()
    }
}
