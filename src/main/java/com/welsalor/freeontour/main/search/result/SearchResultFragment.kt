/*
 * Shows a paged grid of search results and, when the arguments ask for search, a
 * recommended-searches panel that takes turns with the results on screen. The fragment is the view
 * side of SearchResultMvp: the adapter and the scroll listener pull data and page loads from the
 * injected presenter, and the presenter pushes changes back through the notify, show and
 * detail-opening methods. Two broadcast receivers bring outside events in: a search query restarts
 * the search, and an article id updates one item. The receivers are registered when the view is
 * created and unregistered when it is destroyed, so they only act while a view exists.
 */
package com.welsalor.freeontour.main.search.result

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.makeLayoutManager
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.onLoadMore
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesFragment
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.esafirm.imagepicker.view.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.fragment_result.*

import org.koin.android.ext.android.inject

class SearchResultFragment : BaseFragment(), SearchResultMvp.View {

    override val presenter: SearchResultMvp.Presenter by inject()
    /**
     * Read from the arguments; when bundle_slug is absent, toString on the null value gives the
     * text "null" rather than null.
     */
    override val slug
        get() = arguments?.getString("bundle_slug").toString()
    /**
     * Each broadcast query restarts the search through the presenter; a missing extra is passed on
     * as null.
     */
    private val queryReceiver = broadcastReceiver { _, intent ->
        presenter.searchItems(intent?.getStringExtra("bundle_search_query"))
    }
    /**
     * A missing article id extra reaches the presenter as 0L.
     */
    private val updateReceiver = broadcastReceiver { _, intent ->
        presenter.updateItem(intent?.getLongExtra("bundle_article_id", 0L))
    }

    /**
     * Id of the suggestions container, kept so hide and show can find it in the view; it stays 0
     * until setupSearchSuggestions runs.
     */
    private var viewId = 0

    /**
     * The not-null assertion throws when the fragment was created without arguments.
     */
    override fun hasSearch(): Boolean = arguments?.getBoolean("bundle_has_search")!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_items.layoutManager = recycler_items.makeLayoutManager(false)
        recycler_items.adapter = SearchResultAdapter(presenter, context)
        // Two columns, with spacing on the outer edges included, sized from the small space
        // dimension.
        recycler_items.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                resources.getDimension(R.dimen.space_small).toInt(), true
            )
        )
        // The first lambda decides whether another page is wanted, and the second loads it.
        recycler_items.onLoadMore(
            { presenter.shouldLoadNextPage() },
            { presenter.loadNextPage() })

        // Undone in onDestroyView; registration and unregistration must stay paired.
        context?.register(queryReceiver, "action_search_article")
        context?.register(updateReceiver, "action_update_article")

        // Attach first so that results of the first search, which uses an empty query, have a view
        // to report to.
        presenter.onAttach(this)
        presenter.searchItems("")

        if (hasSearch()) {
            setupSearchSuggestions()
        }
    }

    override fun setupSearchSuggestions() {
        // Built on every call, but only added when the container holds no fragment yet.
        val fragment = RecommendedSearchesFragment().addToBundle("bundle_recommended_tab_slug", slug)

        // The container keeps its layout id so the suggestions fragment can be attached and toggled
        val constraintLayout = search_suggestions_container
        viewId = constraintLayout.id
        // Skipping the add when a child already sits in the container avoids stacking a second
        // copy, for example after the child fragment manager restores one on recreation.
        if (childFragmentManager.findFragmentById(constraintLayout.id) == null) {
            childFragmentManager.beginTransaction().add(constraintLayout.id, fragment).commit()
        }
        // Suggestions start visible and the results container hidden.
        if (hasSearch()) {
            showRecommendedSearches()
        }
    }

    /**
     * Hide and show keep exactly one of the results container and the suggestions container
     * visible.
     */
    override fun hideRecommendedSearches() {
        item_container.visibility = View.VISIBLE
        view?.findViewById<View>(viewId)?.visibility = View.GONE
    }

    override fun showRecommendedSearches() {
        item_container.visibility = View.GONE
        view?.findViewById<View>(viewId)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregister(queryReceiver)
        context?.unregister(updateReceiver)
    }

    override fun exit() {
        activity?.finish()
    }

    /**
     * The safe calls let the presenter call these after the view is destroyed, when the synthetic
     * lookups return null.
     */
    override fun notifyDataSetChanged() {
        recycler_items?.adapter?.notifyDataSetChanged()
    }

    override fun notifyItemChanged(position: Int) {
        recycler_items?.maybeNotifyItemChanged(position)
    }

    /**
     * Uses the same action and extra key that updateReceiver reads, so a registered fragment, this
     * one included, passes the id on to presenter.updateItem.
     */
    override fun broadcastItemChanged(articleId: Long) {
        context?.broadcast("action_update_article") {
            putExtra("bundle_article_id", articleId)
        }
    }

    override fun showProgress(show: Boolean) {
        progress?.show(show)
    }

    override fun showEmptyView(show: Boolean) {
        empty_items?.show(show)
    }

    override fun showArticleDetails(id: Long, categoryBackground: Int) {
        val intent = Intent(activity, ArticleDetailsActivity::class.java)
            .putExtra("bundle_article_id", id)
            .putExtra("bundle_article_category_background", categoryBackground)
        // With a negative request code no result is delivered back, so this and the calls in
        // showDetails behave like startActivity.
        startActivityForResult(intent, -1)
    }

    /**
     * Types 5 and 6 both open CampingDetailsActivity and differ only in bundle_is_camping (true
     * for 5, false for 6); type 7 opens RouteDetailsActivity; any other type opens nothing.
     */
    override fun showDetails(id: Long, itemType: Int) {
        when (itemType) {
            5 -> {
                val intent = Intent(activity, CampingDetailsActivity::class.java)
                    .putExtra("bundle_camping_pitch_id", id)
                    .putExtra("bundle_is_camping", true)
                startActivityForResult(intent, -1)
            }
            6 -> {
                val intent = Intent(activity, CampingDetailsActivity::class.java)
                    .putExtra("bundle_camping_pitch_id", id)
                    .putExtra("bundle_is_camping", false)
                startActivityForResult(intent, -1)
            }
            7 -> {
                val intent = Intent(activity, RouteDetailsActivity::class.java)
                    .putExtra("bundle_route_id", id)
                startActivityForResult(intent, -1)
            }
        }
    }

    /**
     * The host activity must implement SearchResultCallback, or the cast throws
     * ClassCastException; the slug passed on comes from the presenter, not from this fragment's
     * own slug.
     */
    override fun setSearchResultCount(slug: String, count: Int) {
        (activity as SearchResultCallback).onSearchResults(slug, count)
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }
}
