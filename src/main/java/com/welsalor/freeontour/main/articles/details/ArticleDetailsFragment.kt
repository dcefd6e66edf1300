/*
 * Shows a single article as the view half of an MVP pair. The injected presenter drives the screen
 * by calling setters that fill the collapsing toolbar, the author row, the tag chips, the HTML
 * body in a WebView, the counters and the recommendations list. User actions such as likes,
 * favorites, tags, links inside the content and recommendation taps go back to the presenter,
 * which decides which screen to open. presenter.onAttach runs only after the toolbar and scroll
 * view are set up. Between onStart and onStop a broadcast receiver passes comment-count changes to
 * the presenter.
 */
package com.welsalor.freeontour.main.articles.details

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.openUrl
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.share
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.comments.CommentsFragment
import com.welsalor.freeontour.main.input.PopupEditTextFragment
import com.welsalor.freeontour.main.input.PopupEditTextMvp
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.search.SearchActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.utils.CookieManager
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.appbar.AppBarLayout
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.fragment_article_details.*
import org.koin.android.ext.android.inject
import kotlin.math.abs

/**
 * Passed as the encoding argument of WebView.loadData, so the data string is read as Base64 rather
 * than as URL-encoded text.
 */
private const val BASE_64 = "base64"

class ArticleDetailsFragment : BaseNetworkFragment(), ArticleDetailsMvp.View, PopupEditTextMvp.PopupEditText {

    override val presenter: ArticleDetailsMvp.Presenter by inject()

    /**
     * Relays "action_comment_added" extras to the presenter; a null intent yields null for all
     * three values, while absent extras fall back to 0.
     */
    private val receiver = broadcastReceiver { _, intent ->
        presenter.onCommentCountChanged(
            intent?.getStringExtra("bundle_type"),
            intent?.getLongExtra("bundle_id", 0L),
            intent?.getIntExtra("bundle_count", 0)
        )
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        return inflater.inflate(R.layout.fragment_article_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setupToolbar(homeAsUp = true)
        setScrollView()

        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val abs = abs(verticalOffset.toFloat() / app_bar.totalScrollRange)
            // The blurred copy fades in while the title fades out, so at full collapse only the
            // blur shows.
            image_toolbar_blur.alpha = abs
            text_toolbar.alpha = 1 - abs
        })

        presenter.onAttach(this)
    }

    private fun setScrollView() {
        // Letting the scroll view take focus before its children keeps focusable children, such as
        // the WebView, from grabbing focus.
        scroll.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        scroll.isFocusable = true
        scroll.isFocusableInTouchMode = true

        // Pulls focus onto the scroll view on each touch; returning false leaves the touch for
        // normal scroll handling.
        scroll.setOnTouchListener { v, _ ->
            v.requestFocusFromTouch()
            false
        }
    }
    
    override fun onStart() {
        super.onStart()

        // Paired with the unregister in onStop, so count updates arrive only while the fragment is
        // started.
        context?.register(receiver, "action_comment_added")
    }

    override fun onStop() {
        super.onStop()

        CookieManager.clearCookies(activity)
        context?.unregister(receiver)
    }
    
    override fun showProgress(show: Boolean) {
        progress_article.show(show)
        divider.show(!show)
    }

    /**
     * Gives -1 only when there is no arguments bundle; a bundle without the key gives Bundle's
     * default 0.
     */
    override fun getArticleId() : Long = arguments?.getLong("bundle_article_id") ?: -1L

    /**
     * The "slag" key spelling matches the extra written by openArticle.
     */
    override fun getArticleSlug() : String = arguments?.getString("bundle_article_slag") ?: ""

    override fun getCommentId() : Long = arguments?.getLong("bundle_comment_id") ?: -1L

    override fun setCategoryBackground(backroundId: Int) {
        text_article_details_category.background = resources.getDrawable(backroundId)
    }

    /**
     * Like and favorite require authorisation and otherwise open the onboarding carousel; comment
     * and share always go to the presenter.
     */
    override fun setClickListeners() {
        button_like?.setOnClickListener {
            if(presenter.isAuthorised()) {
                presenter.onLikeToggle()
            } else {
                showOnboardingCarousel()
            }
        }
        button_favorite?.setOnClickListener {
            if(presenter.isAuthorised()) {
                presenter.onFavoriteToggle()
            } else {
                showOnboardingCarousel()
            }
        }
        button_comment?.setOnClickListener {
            presenter.onComment()
        }
        button_share?.setOnClickListener {
            presenter.onShare()
        }
    }

    /**
     * Falls back to the accent color both when the key is absent and when there are no arguments.
     */
    override fun getCategoryBackground() = arguments?.getInt("bundle_article_category_background", R.color.accent) ?: R.color.accent

    /**
     * The comment id from this screen's arguments is passed along with the article id and count,
     * so the comments list receives the same target the screen was opened with.
     */
    override fun showComments(articleId: Long, commentCount: Long) {
        val fragment = CommentsFragment()
        fragment.addToBundle("bundle_type", "Article")
        fragment.addToBundle("bundle_id", articleId)
        fragment.addToBundle("bundle_comment_id", getCommentId())
        fragment.addToBundle("bundle_count", commentCount)

        addFragment(R.id.container_comments, fragment)
    }

    override fun setLiked(count: String, drawableId: Int) {
        button_like.text = count
        button_like.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0,0,0)
    }

    override fun setFavorited(drawableId: Int) {
        button_favorite.setImageResource(drawableId)
    }

    override fun setCommentCount(count: String) {
        button_comment.text = count
    }

    /**
     * The same URL is loaded twice: once sharp, and once with blur radius 25 into the layer whose
     * alpha follows the app bar offset.
     */
    override fun setPhoto(url: String?) {
        GlideApp.with(this)
            .load(url)
            .into(image_toolbar)
        
        GlideApp.with(this)
            .load(url)
            .transform(BlurTransformation(25))
            .into(image_toolbar_blur)
    }

    override fun setTitle(title: String?) {
        text_toolbar.text = title
    }

    override fun setCategory(category: String?) {
        text_article_details_category.text = category
    }
    
    override fun setAuthor(displayName: String?, url: String?) {
        text_author.text = displayName

        // The placeholder covers loading, and the error drawable covers a null or failing avatar
        // URL.
        GlideApp.with(this)
            .load(url)
            .transform(CircleCrop())
            .placeholder(R.drawable.ic_avatar_placeholder)
            .error(R.drawable.ic_avatar_placeholder)
            .into(image_author)
    }

    override fun setDate(date: String) {
        text_author_date.text = date
    }

    override fun setTag(tag: String) {
        // Each call appends one chip, so callers must call clearTags before setting tags again or
        // chips are duplicated.
        val view = View.inflate(context, R.layout.item_tag, null)
        view.findViewById<TextViewCompat>(R.id.text_tag).text = tag
        view.findViewById<TextViewCompat>(R.id.text_tag).setOnClickListener {
            presenter.onTag(tag)
        }

        layout_article_details_tags.addView(view)
    }

    override fun clearTags() {
        layout_article_details_tags.removeAllViews()
    }

    override fun setContent(content: String) {
        // Overview mode together with a wide viewport scales the page to the view's width.
        text_article_details_content.settings.javaScriptEnabled = true
        text_article_details_content.settings.loadWithOverviewMode = true
        text_article_details_content.settings.defaultTextEncodingName = Charsets.UTF_8.name()
        text_article_details_content.settings.useWideViewPort = true

        // Both overloads return true, so the WebView never follows a link itself; the presenter
        // handles every URL. The request-based overload serves newer Android versions, and the
        // string one serves older versions.
        text_article_details_content.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                presenter.onOpenWebViewUrl(request?.url)
                return true
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                presenter.onOpenWebViewUrl(Uri.parse(url))
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Tells the presenter the body has finished rendering.
                presenter.onContentLoaded()
            }
        }

        // Base64-encoding the UTF-8 bytes stops characters like '#' or '%' in the HTML from being
        // read as URL syntax by loadData.
        text_article_details_content.loadData(Base64.encodeToString(content.toByteArray(charset = Charsets.UTF_8), Base64.DEFAULT),
            "text/html; charset=${Charsets.UTF_8.name()}", BASE_64)
    }

    override fun setRecommended() {
        recycler_recommendations.layoutManager = LinearLayoutManager(context)
        // With nested scrolling off, the list scrolls together with the outer scroll view instead
        // of on its own.
        recycler_recommendations.isNestedScrollingEnabled = false
        recycler_recommendations.adapter = ArticleRecommendationsAdapter(presenter, context)
    }

    override fun scrollToComments() {
        // Collapses the app bar first; the scroll is posted so it runs after layout, when
        // divider.bottom holds its final position.
        app_bar.setExpanded(false, true)
        scroll.post {
            scroll.scrollTo(0, divider.bottom)
        }
    }

    override fun shareArticle(url: String) {
        activity?.share(url)
    }

    override fun notifyArticleChanged(articleId: Long) {
        // Broadcasts the changed article id so other screens can refresh that article.
        context?.broadcast("action_update_article") {
            putExtra("bundle_article_id", articleId)
        }
    }

    override fun notifyRecommendedItemChanged(parentPosition: Int, childPosition: Int) {
        // Recommendations are nested: parentPosition picks the outer row and childPosition picks
        // the item in that row's inner list. If the outer row is not bound, the view holder is
        // null and nothing is updated.
        val item = (recycler_recommendations.findViewHolderForAdapterPosition(parentPosition))
        item?.itemView?.findViewById<RecyclerView>(R.id.recycler_article_category)?.maybeNotifyItemChanged(childPosition)
    }

    override fun showRecommendedCamping(id: Long) {
        val intent = Intent(activity, CampingDetailsActivity::class.java).apply {
            putExtra("bundle_camping_pitch_id", id)
            putExtra("bundle_is_camping", true)
        }
        // A negative request code makes this act like startActivity, so no result comes back; the
        // same holds for the other launches below.
        startActivityForResult(intent, -1)
    }

    override fun showRecommendedPitch(id: Long) {
        // Same screen as for a camping, told apart only by the flag set to false.
        val intent = Intent(activity, CampingDetailsActivity::class.java).apply {
            putExtra("bundle_camping_pitch_id", id)
            putExtra("bundle_is_camping", false)
        }
        startActivityForResult(intent, -1)
    }

    override fun showRecommendedRoute(id: Long) {
        val intent = Intent(activity, RouteDetailsActivity::class.java).apply {
            putExtra("bundle_route_id", id)
        }
        startActivityForResult(intent, -1)
    }

    override fun showRecommendedArticle(id: Long, categoryBackground: Int) {
        val intent = Intent(activity, ArticleDetailsActivity::class.java).apply {
            putExtra("bundle_article_id", id)
            // Passes the color on so the new screen's category label matches; that screen reads it
            // in getCategoryBackground.
            putExtra("bundle_article_category_background", categoryBackground)
        }
        startActivityForResult(intent, -1)
    }

    override fun showRecommendedPartner(id: Long, online: Boolean) {
        val intent = Intent(activity, PartnerActivity::class.java).apply {
            putExtra("bundle_partner_id", id)
            putExtra("bundle_partner_online", online)
        }
        startActivityForResult(intent, -1)
    }

    override fun performSearch(tag: String) {
        // Opens search in the tips section of articles, with the tag as the search query already
        // filled in.
        val intent = Intent(activity, SearchActivity::class.java).apply {
            putExtra("bundle_category", "bundle_category_all")
            putExtra("bundle_category_section", "articles_articles_tips")
            putExtra("bundle_category_title", resources.getString(R.string.tips))
            putExtra("bundle_has_search", true)
            putExtra("bundle_search_query", tag)
        }
        startActivityForResult(intent, -1)
    }

    override fun openUrl(url: String) {
        activity?.openUrl(url)
    }

    override fun openArticle(slug: String?) {
        // Sets only the slug, not an id, so the opened screen identifies the article by its slug.
        val intent = Intent(activity, ArticleDetailsActivity::class.java).apply {
            putExtra("bundle_article_slag", slug)
        }
        startActivityForResult(intent, -1)
    }

    override fun collapseToolbar() {
        app_bar.setExpanded(false)
    }

    override fun onPopupAttach(fragment: PopupEditTextFragment) {
        // Hosts the popup in that container and fills its title, hint and confirm label with the
        // comment strings.
        addFragment(
            R.id.edit_add_waypoint_description_popup,
            fragment
                .addToBundle("bundle_popup_title", resources.getString(R.string.dialog_popup_comment_title))
                .addToBundle("bundle_popup_hint", resources.getString(R.string.hint_comment))
                .addToBundle("bundle_popup_confirm", resources.getString(R.string.dialog_popup_comment_confirm)),
            PopupEditTextFragment.TAG,
            true
        )
    }

    override fun showOnboardingCarousel() {
        // Used by the like and favorite buttons when the user is not authorised.
        startActivity(Intent(context, CarouselActivity::class.java))
    }
}
