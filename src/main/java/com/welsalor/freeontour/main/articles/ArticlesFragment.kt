/*
 * Builds the articles home screen: three horizontally snapping lists (adventures, tips, featured
 * routes) and two category grids, all backed by one injected presenter that also serves as the
 * adapters' sub-presenter. onViewCreated sets up the toolbar search, lists, route buttons and
 * swipe refresh, registers a broadcast receiver, and only then attaches the presenter to this
 * view. The presenter then drives the screen through the view callbacks. It refreshes whole lists
 * or single items by category key, toggles progress, and opens detail, search, route or onboarding
 * screens. The receiver passes each updated article id to the presenter until onDestroyView
 * unregisters it.
 */
package com.welsalor.freeontour.main.articles

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.NavItemInterface
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.routes.add.RouteAddFragment
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.search.SearchActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity

import kotlinx.android.synthetic.main.fragment_articles.view.*

import org.koin.android.ext.android.inject

class ArticlesFragment : BaseNetworkFragment(), ArticlesMvp.View, NavItemInterface {

    override val presenter by inject<ArticlesMvp.Presenter>()

    val firebaseLogging by inject<FirebaseLogging>()

    /**
     * When the broadcast lacks "bundle_article_id" the presenter receives 0, and when the intent
     * itself is null it receives null.
     */
    private val receiver = broadcastReceiver { _, intent ->
        presenter.updateArticle(intent?.getLongExtra("bundle_article_id", 0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            toolbar.title = getTitleOrEnvironment()
            toolbar.inflateMenu(R.menu.menu_search_icon)
            toolbar.setOnMenuItemClickListener {
                presenter.onQuerySubmit()
                true
            }
            setupCategories("ADVENTURES_CATEGORIES", recycler_adventures_categories)
            setupCategories("TIPS_CATEGORIES", recycler_tips_categories)
            // Each cast requires the injected presenter to also implement
            // ArticlesMvp.SubPresenter, otherwise it throws ClassCastException. The keys
            // "ADVENTURES", "TIPS" and "ROUTES" given to the adapters are the same keys
            // notifyItemChanged switches on, so they must stay in sync.
            setupHorizontalArticles(presenter::onAllAdventuresClick, recycler_adventures, button_adventures_view_all, ArticlesAdapter(presenter as ArticlesMvp.SubPresenter, "ADVENTURES", this@ArticlesFragment.context))
            setupHorizontalArticles(presenter::onAllTipsClick, recycler_tips, button_tips_view_all, ArticlesAdapter(presenter as ArticlesMvp.SubPresenter, "TIPS", this@ArticlesFragment.context))
            // The routes "view all" button calls this fragment's own viewAllRoutes, which
            // navigates through MainActivity and logs, instead of calling the presenter directly.
            setupHorizontalArticles(::viewAllRoutes, recycler_routes, button_routes_view_all, FeaturedRoutesAdapter(presenter as ArticlesMvp.SubPresenter, "ROUTES", this@ArticlesFragment.context))
            enableRouteButtonsIfAuthorised()
            enableSwipeRefresh()

            // Registration here is paired with the unregister in onDestroyView, so the receiver
            // lives exactly as long as the view.
            this@ArticlesFragment.context?.register(receiver, "action_update_article")

            // Attaching last means any callback the presenter fires immediately already finds
            // adapters, listeners and the toolbar in place.
            presenter.onAttach(this@ArticlesFragment)
        }
    }

    private fun getTitleOrEnvironment(): String {
        val environmentTitle = ""
        return if (environmentTitle.isNotEmpty()) {
            environmentTitle
        } else {
            getString(R.string.start)
        }
    }

    private fun setupHorizontalArticles(showAll: () -> Unit, recyclerView: RecyclerView, showAllbutton: View, adapter: RecyclerView.Adapter<*>) {
        showAllbutton.setOnClickListener {
            showAll()
        }

        // Nested horizontal lists prefetch their first 3 items, so each row has content ready as
        // it scrolls into view.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).apply {
            initialPrefetchItemCount = 3
        }

        recyclerView.adapter = adapter

        // After a fling, the list settles with the item closest to its centre snapped into place.
        LinearSnapHelper().attachToRecyclerView(recyclerView)
    }

    private fun setupCategories(category: String, recyclerView: RecyclerView) {
        // Tablets get 4 category columns and phones get 2, so 8 categories fill 2 rows on a tablet
        // and 4 rows on a phone.
        val spanCount = if (presenter.isTablet()) {
            4
        } else {
            2
        }
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)

        recyclerView.adapter = ArticleCategoriesAdapter(presenter as ArticlesMvp.SubPresenter, category)
    }

    override fun onSelect() {
        firebaseLogging.logEvent("articles", "view_index", Bundle())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregister(receiver)
    }

    /**
     * Each lookup uses safe calls, so a missing list or adapter is skipped, but requireView throws
     * if the view is already destroyed.
     */
    override fun notifyDataSetChanged() {
        requireView().findViewById<RecyclerView>(R.id.recycler_adventures)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.recycler_adventures_categories)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.recycler_tips)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.recycler_tips_categories)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.recycler_routes)?.adapter?.notifyDataSetChanged()
    }

    override fun onSwipeRefresh() {
        presenter.refreshData()
    }

    override fun notifyItemChanged(parentPosition: Int, category: String) {
        // Any other key, including the category grids, is silently ignored, so only the three
        // horizontal lists support single-item refresh.
        when (category) {
            "ADVENTURES" -> requireView().recycler_adventures.adapter?.notifyItemChanged(parentPosition)
            "TIPS" -> requireView().recycler_tips.adapter?.notifyItemChanged(parentPosition)
            "ROUTES" -> requireView().recycler_routes.adapter?.notifyItemChanged(parentPosition)
        }
    }

    override fun showDetails(id: Long, categoryBackground: Int) {
        val intent = Intent(activity, ArticleDetailsActivity::class.java).apply {
            putExtra("bundle_article_id", id)
            putExtra("bundle_article_category_background", categoryBackground)
        }
        // A negative request code makes this behave like startActivity, so onActivityResult is
        // never called for it. The same holds for the other launches below.
        startActivityForResult(intent, -1)
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun showEmptyView(show: Boolean) {
        // do nothing
    }

    /**
     * Search is opened across all categories with the search field shown, whereas viewCategory
     * opens the same screen filtered and without search.
     */
    override fun performSearch() {
        val intent = Intent(activity, SearchActivity::class.java).apply {
            putExtra("bundle_category", "all")
            putExtra("bundle_category_section", "articles_articles_tips")
            putExtra("bundle_category_title", resources.getString(R.string.title_article_search))
            putExtra("bundle_has_search", true)
        }
        startActivityForResult(intent, -1)
    }

    override fun viewCategory(category: String, section: String, title: String) {
        val intent = Intent(activity, SearchActivity::class.java).apply {
            putExtra("bundle_category", category)
            putExtra("bundle_category_section", section)
            putExtra("bundle_category_title", title)
            putExtra("bundle_has_search", false)
        }
        startActivityForResult(intent, -1)
    }

    /**
     * Assumes the host activity is MainActivity, which would otherwise cause a ClassCastException.
     * Navigation happens first, then the event is logged.
     */
    override fun viewMyRoutes() {
        (activity as MainActivity).viewMyRoutes()
        presenter.logMyRoutes()
    }

    override fun viewAllRoutes() {
        (activity as MainActivity).viewAllRoutes()
        presenter.logAllRoutes()
    }

    override fun openRoute(id: Long) {
        val intent = Intent(activity, RouteDetailsActivity::class.java).apply {
            putExtra("bundle_route_id", id)
        }
        startActivityForResult(intent, -1)
    }

    override fun addRoute() {
        // Shows the add-route dialog in the child fragment manager with no tag, then logs the
        // action.
        RouteAddFragment().show(childFragmentManager, null)
        presenter.logCreateRoute()
    }

    /**
     * Unauthorised users are sent to the onboarding carousel from both route buttons. Calling this
     * again replaces the earlier listeners, so it can rebind them after the sign-in state changes.
     */
    override fun enableRouteButtonsIfAuthorised() {
        if (!presenter.isAuthorised()) {
            requireView().create_new_route.setOnClickListener { showOnboardingCarousel() }
            requireView().my_routes.setOnClickListener { showOnboardingCarousel() }
        } else {
            requireView().create_new_route.setOnClickListener { addRoute() }
            requireView().my_routes.setOnClickListener { viewMyRoutes() }
        }
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }

}
