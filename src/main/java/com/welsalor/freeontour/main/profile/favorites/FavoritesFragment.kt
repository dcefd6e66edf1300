/*
 * Shows the user's favorite articles, campings, pitches and routes in a horizontal list and keeps
 * them in step with other screens through broadcasts. The fragment is the passive view: the
 * presenter is injected through Koin, and calling its onAttach sets up the adapter and starts
 * loading. The adapter also receives the presenter, which binds each row. The four receivers turn
 * incoming update actions into presenter calls that refetch one item. The broadcast methods send
 * those same actions after a like or favorite toggle here, so this screen also receives its own
 * broadcasts.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.utils.ArticlesDecor
import kotlinx.android.synthetic.main.fragment_favorites.*
import org.koin.android.ext.android.inject

class FavoritesFragment : BaseFragment(), FavoritesMvp.View {

    override val presenter: FavoritesMvp.Presenter by inject()
    /**
     * A missing extra yields 0 and a null intent yields a null id, which the presenter ignores.
     * Camping and pitch share the same extra key, and only the action tells them apart.
     */
    private val articleUpdateReceiver = broadcastReceiver { _, intent -> presenter.updateArticle(intent?.getLongExtra("bundle_article_id", 0)) }
    private val campingUpdateReceiver = broadcastReceiver { _, intent -> presenter.updateCamping(intent?.getLongExtra("bundle_camping_pitch_id", 0)) }
    private val pitchUpdateReceiver = broadcastReceiver { _, intent -> presenter.updatePitch(intent?.getLongExtra("bundle_camping_pitch_id", 0)) }
    private val routeUpdateReceiver = broadcastReceiver { _, intent -> presenter.updateRoute(intent?.getLongExtra("bundle_route_id", 0)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_favorites, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Receivers are registered each time the view is created and are paired with the
        // unregister calls in onDestroyView, so a recreated view does not stack duplicate
        // receivers.
        context?.register(articleUpdateReceiver, "action_update_article")
        context?.register(campingUpdateReceiver, "action_update_camping")
        context?.register(pitchUpdateReceiver, "action_update_pitch")
        context?.register(routeUpdateReceiver, "action_update_route")

        // This must come after the view exists, because the presenter immediately calls
        // setAdapter, which touches recycler_favorites.
        presenter.onAttach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These unregister calls mirror the registrations in onViewCreated, so broadcasts stop
        // reaching the presenter once the view is gone.
        context?.unregister(articleUpdateReceiver)
        context?.unregister(campingUpdateReceiver)
        context?.unregister(pitchUpdateReceiver)
        context?.unregister(routeUpdateReceiver)
    }

    override fun exit() {
        activity?.finish()
    }

    override fun setAdapter() {
        // Rows scroll sideways, and the decoration spaces them by the default spacing dimension.
        recycler_favorites.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_favorites.adapter = FavoritesAdapter(presenter, context)
        recycler_favorites.addItemDecoration(ArticlesDecor(resources.getDimensionPixelSize(R.dimen.space_default)))
    }

    override fun showEmptyView(show: Boolean) {
        empty_favorites.show(show)
    }

    override fun notifyDataSetChanged() {
        recycler_favorites.adapter?.notifyDataSetChanged()
    }

    /**
     * The presenter calls this with a position in its own list after refetching or toggling a
     * single item.
     */
    override fun notifyItemChanged(position: Int) = recycler_favorites.maybeNotifyItemChanged(position)

    /**
     * Each action and extra key here matches a receiver above, so other screens and this one
     * refresh the same item.
     */
    override fun broadcastArticleChanged(id: Long) {
        context?.broadcast("action_update_article") { putExtra("bundle_article_id", id) }
    }

    override fun broadcastCampingChanged(id: Long) {
        context?.broadcast("action_update_camping") { putExtra("bundle_camping_pitch_id", id) }
    }

    override fun broadcastPitchChanged(id: Long) {
        context?.broadcast("action_update_pitch") { putExtra("bundle_camping_pitch_id", id) }
    }

    override fun broadcastRouteChanged(id: Long) {
        context?.broadcast("action_update_route") { putExtra("bundle_route_id", id) }
    }

    /**
     * The presenter derives categoryBackground from the article's category gradient.
     */
    override fun openArticle(id: Long, categoryBackground: Int) {
        startActivityForResult(Intent(activity, ArticleDetailsActivity::class.java).apply {
            putExtra("bundle_article_id", id)
            putExtra("bundle_article_category_background", categoryBackground)
        }, -1)
    }

    /**
     * isCamping separates a camping from a pitch, because both are opened by the same id key.
     */
    override fun openCamping(id: Long, isCamping: Boolean) {
        startActivityForResult(Intent(activity, CampingDetailsActivity::class.java).apply {
            putExtra("bundle_camping_pitch_id", id)
            putExtra("bundle_is_camping", isCamping)
        }, -1)
    }

    override fun openRoute(id: Long) {
        startActivityForResult(Intent(activity, RouteDetailsActivity::class.java).apply {
            putExtra("bundle_route_id", id)
        }, -1)
    }
}
