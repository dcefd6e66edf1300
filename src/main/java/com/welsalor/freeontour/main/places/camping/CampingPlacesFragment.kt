/*
 * Shows a paged list of camping places and acts only as the view for an injected presenter, which
 * decides what to load and calls back here to refresh rows, toggle the progress and empty states,
 * and open details. onViewCreated picks a layout manager, connects the adapter and infinite
 * loading to the presenter, registers a broadcast receiver and finally attaches itself to the
 * presenter. A change to one camping is broadcast under "action_update_camping" with its id, and
 * each registered receiver hands that id to updateCamping. The receiver is unregistered in
 * onDestroyView.
 */
package com.welsalor.freeontour.main.places.camping

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.fixPadding
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.makeLayoutManager
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.setupInfiniteLoading
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.models.LanguageConfiguration
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.utils.Progressable
import kotlinx.android.synthetic.main.fragment_camping_places.*
import org.koin.android.ext.android.inject

class CampingPlacesFragment : BaseNetworkFragment(), CampingPlacesMvp.View, Progressable {

    /**
     * A missing extra gives 0L, and a null intent passes null to updateCamping.
     */
    private val receiver = broadcastReceiver { _, intent ->
        presenter.updateCamping(intent?.getLongExtra("bundle_camping_pitch_id", 0L))
    }
    override val presenter: CampingPlacesMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_camping_places, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tablet portrait gets a single-column linear list; every other configuration uses the
        // grid built by makeLayoutManager.
        val layoutManager: RecyclerView.LayoutManager = if (resources.getBoolean(R.bool.is_tablet_portrait)) {
            LinearLayoutManager(context)
        } else {
            recycler_camping_places.makeLayoutManager() as GridLayoutManager
        }
        if (resources.getBoolean(R.bool.is_tablet_horizontal)) {
            // First item takes two spans, the rest one each
            (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (position) {
                        0 -> 2
                        else -> 1
                    }
                }
            }
        }
        // The presenter is both the adapter's data source and the source of further pages when
        // scrolling nears the end.
        recycler_camping_places.setupInfiniteLoading(layoutManager, CampingPlacesAdapter(presenter, context), presenter)
        recycler_camping_places.fixPadding()
        enableSwipeRefresh()
        context?.let {
            it.register(receiver, "action_update_camping")
        }
        // Attaching last means any callback the presenter makes already finds the adapter, layout
        // manager and receiver in place.
        presenter.onAttach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so a recreated view does not leave a
        // second receiver registered.
        context?.let {
            it.unregister(receiver)
        }
    }

    override fun onSwipeRefresh() {
        presenter.updateData()
    }

    /**
     * These callbacks use null checks because the view may already be destroyed when the presenter
     * calls back, and the synthetic view references are then null.
     */
    override fun notifyDataSetChanged() {
        recycler_camping_places?.adapter?.notifyDataSetChanged()
    }

    override fun showEmptyView(show: Boolean) {
        empty_campings?.show(show)
    }

    override fun showProgress(show: Boolean) {
        progress?.show(show)
    }

    override fun getLanguageConfiguration(): LanguageConfiguration? = context?.getLanguageConfigurationFromFile()

    override fun openCampingDetails(camping: ApiSearchCamping) {
        val intent = Intent(activity, CampingDetailsActivity::class.java)
        intent.putExtra("bundle_camping_pitch_id", camping.id)
        intent.putExtra("bundle_is_camping", true)
        // A negative request code means no result is delivered back to onActivityResult.
        startActivityForResult(intent, -1)
    }

    override fun notifyItemChanged(position: Int) {
        recycler_camping_places?.maybeNotifyItemChanged(position)
    }

    override fun broadcastItemChanged(id: Long) {
        // Other instances registered for this action receive the id and refresh their own copy of
        // the row.
        context?.broadcast("action_update_camping") {
            putExtra("bundle_camping_pitch_id", id)
        }
    }

    fun refreshData() {
        // This is skipped when the fragment is not attached, since the presenter would have no
        // view to update.
        if (isAdded) {
            presenter.updateData()
        }
    }
}
