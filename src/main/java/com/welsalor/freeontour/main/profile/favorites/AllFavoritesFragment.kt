/*
 * Shows one kind of the user's favorites, picked by the "bundle_type" argument, and acts as the
 * view for an injected presenter that owns the list data. When the view is created it registers
 * four broadcast receivers, attaches itself to the presenter and gives the RecyclerView an adapter
 * backed by that presenter. The presenter pushes changes back through notifyDataSetChanged and
 * notifyItemChanged. Like and favorite changes go out as broadcasts carrying the item id, and this
 * fragment registers for the same action names, so the received ids come back into the presenter's
 * update methods. Detail screens are opened for a result, and any result with the update request
 * code reloads the list.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.welsalor.freeontour.utils.REQUEST_CODE_UPDATE_FAVORITES
import com.welsalor.freeontour.views.TextViewCompat
import org.koin.android.ext.android.inject

class AllFavoritesFragment : BaseFragment(), AllFavoritesMvp.View {

    /**
     * Koin's inject() is a lazy delegate, so the presenter is resolved on first use.
     */
    override val presenter: AllFavoritesMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These action names and extra keys must match the ones used in the broadcast methods
        // below and read by the receivers at the end of the class.
        context?.register(articleUpdateReceiver, "action_update_article")
        context?.register(campingUpdateReceiver, "action_update_camping")
        context?.register(pitchUpdateReceiver, "action_update_pitch")
        context?.register(routeUpdateReceiver, "action_update_route")

        // Attaching also makes the presenter start loading article categories, which it uses for
        // category titles, colours and gradients.
        presenter.onAttach(this)

        requireView().findViewById<RecyclerView>(R.id.recycler_favorites).apply {
            // The adapter is handed the presenter, which holds the rows and decides their item
            // types and bindings.
            adapter = AllFavoritesAdapter(presenter, this@AllFavoritesFragment.context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each receiver registered in onViewCreated is unregistered here, so every view lifecycle
        // pairs one register with one unregister.
        context?.unregister(articleUpdateReceiver)
        context?.unregister(campingUpdateReceiver)
        context?.unregister(pitchUpdateReceiver)
        context?.unregister(routeUpdateReceiver)
    }

    override fun exit() {
        activity?.finish()
    }

    fun loadData() {
        presenter.loadData(getType())
    }

    /**
     * This returns null when there are no arguments or the key is absent. A null type matches no
     * branch in the presenter's loadData, so the list ends up empty and the empty view is shown.
     */
    override fun getType() = arguments?.getString("bundle_type")

    override fun showEmptyView(show: Boolean) {
        requireView().findViewById<TextViewCompat>(R.id.empty_favorites).show(show)
    }

    override fun notifyDataSetChanged() {
        // The recycled view pool is cleared before a full refresh, so rows are rebuilt from fresh
        // views instead of being reused.
        requireView().findViewById<RecyclerView>(R.id.recycler_favorites).recycledViewPool?.clear()
        requireView().findViewById<RecyclerView>(R.id.recycler_favorites).adapter?.notifyDataSetChanged()
    }

    override fun notifyItemChanged(position: Int) {
        requireView().findViewById<RecyclerView>(R.id.recycler_favorites).maybeNotifyItemChanged(position)
    }

    override fun broadcastArticleChanged(id: Long) {
        context?.broadcast("action_update_article") {
            putExtra("bundle_article_id", id)
        }
    }

    /**
     * Campings and pitches share the "bundle_camping_pitch_id" extra key, and only the action name
     * tells them apart.
     */
    override fun broadcastCampingChanged(id: Long) {
        context?.broadcast("action_update_camping") {
            putExtra("bundle_camping_pitch_id", id)
        }
    }

    override fun broadcastPitchChanged(id: Long) {
        context?.broadcast("action_update_pitch") {
            putExtra("bundle_camping_pitch_id", id)
        }
    }

    override fun broadcastRouteChanged(id: Long) {
        context?.broadcast("action_update_route") {
            putExtra("bundle_route_id", id)
        }
    }

    /**
     * categoryBackground is the bottom-gradient value that the presenter derives from the
     * article's category.
     */
    override fun openArticle(id: Long, categoryBackground: Int) {
        Intent(activity, ArticleDetailsActivity::class.java).apply {
            putExtra("bundle_article_id", id)
            putExtra("bundle_article_category_background", categoryBackground)
            // The request code makes onActivityResult reload the list once the detail screen
            // closes.
            startActivityForResult(this, REQUEST_CODE_UPDATE_FAVORITES)
        }
    }

    override fun openCamping(id: Long, isCamping: Boolean) {
        Intent(activity, CampingDetailsActivity::class.java).apply {
            putExtra("bundle_camping_pitch_id", id)
            putExtra("bundle_is_camping", isCamping)
            startActivityForResult(this, REQUEST_CODE_UPDATE_FAVORITES)
        }
    }

    override fun openRoute(id: Long) {
        Intent(activity, RouteDetailsActivity::class.java).apply {
            putExtra("bundle_route_id", id)
            startActivityForResult(this, REQUEST_CODE_UPDATE_FAVORITES)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reload happens whatever the resultCode is, so it also runs when the user simply
        // backs out of a detail screen.
        if (requestCode == REQUEST_CODE_UPDATE_FAVORITES) {
            loadData()
        }
    }

    /**
     * A missing extra gives 0L. A null intent gives a null id, and the presenter's update methods
     * return without doing anything for a null id.
     */
    private val articleUpdateReceiver = broadcastReceiver { _, intent ->
        presenter.updateArticle(intent?.getLongExtra("bundle_article_id", 0L))
    }

    private val campingUpdateReceiver = broadcastReceiver { _, intent ->
        presenter.updateCamping(intent?.getLongExtra("bundle_camping_pitch_id", 0L))
    }

    private val pitchUpdateReceiver = broadcastReceiver { _, intent ->
        presenter.updatePitch(intent?.getLongExtra("bundle_camping_pitch_id", 0L))
    }

    private val routeUpdateReceiver = broadcastReceiver { _, intent ->
        presenter.updateRoute(intent?.getLongExtra("bundle_route_id", 0L))
    }

}
