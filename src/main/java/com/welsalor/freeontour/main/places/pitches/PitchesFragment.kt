/*
 * Shows a paged list of pitches, with an injected presenter doing the loading, paging and item
 * updates while this fragment acts only as its view. onViewCreated picks a layout manager, wires
 * the adapter and infinite loading to the presenter, registers a receiver and then attaches
 * itself. Changes to a pitch travel as an "action_update_pitch" broadcast that carries the pitch
 * id, and each receiver turns it back into presenter.updatePitch.
 */
package com.welsalor.freeontour.main.places.pitches

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.fixPadding
import com.welsalor.freeontour.extensions.makeLayoutManager
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.setupInfiniteLoading
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.utils.Progressable
import kotlinx.android.synthetic.main.fragment_camping_places.*
import org.koin.android.ext.android.inject

class PitchesFragment : BaseNetworkFragment(), PitchesMvp.View, Progressable {

    override val presenter: PitchesMvp.Presenter by inject()
    /**
     * A missing id extra arrives as 0, and a null intent passes null to updatePitch.
     */
    private val receiver = broadcastReceiver { _, intent -> presenter.updatePitch(intent?.getLongExtra("bundle_camping_pitch_id", 0)) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_camping_places, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tablet portrait gets a single-column list, and every other configuration gets the grid
        // manager that makeLayoutManager builds for this recycler.
        val lm = if (resources.getBoolean(R.bool.is_tablet_portrait)) LinearLayoutManager(context) else recycler_camping_places.makeLayoutManager() as GridLayoutManager
        // The first item takes the full row width
        if (resources.getBoolean(R.bool.is_tablet_horizontal)) (lm as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
        }
        recycler_camping_places.setupInfiniteLoading(lm, PitchesAdapter(presenter, context), presenter)
        recycler_camping_places.fixPadding(true)

        enableSwipeRefresh()

        context?.register(receiver, "action_update_pitch")
        // Attaching comes last, so any callback from the presenter finds the adapter and the
        // receiver already set up.
        presenter.onAttach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in onViewCreated, so each view lifetime holds only one
        // registration.
        context?.unregister(receiver)
    }

    override fun onSwipeRefresh() = presenter.updateData()

    override fun notifyDataSetChanged() {
        // Views are reached with ?. because the presenter can call back while the fragment has no
        // view, and then the call does nothing.
        recycler_camping_places?.adapter?.notifyDataSetChanged()
    }

    override fun showEmptyView(show: Boolean) {
        empty_campings?.show(show)
    }

    override fun showProgress(show: Boolean) {
        progress?.show(show)
    }

    override fun openPitchDetails(pitch: ApiSearchPitch) = with(Intent(activity, CampingDetailsActivity::class.java)) {
        putExtra("bundle_camping_pitch_id", pitch.id)
        putExtra("bundle_is_camping", false)
        startActivityForResult(this, Activity.RESULT_OK)
    }

    override fun notifyItemChanged(position: Int) {
        recycler_camping_places?.maybeNotifyItemChanged(position)
    }

    override fun broadcastItemChanged(id: Long) {
        // This uses the same action and extra key that the receiver above reads, so a registered
        // receiver turns it into updatePitch(id).
        context?.broadcast("action_update_pitch") { putExtra("bundle_camping_pitch_id", id) }
    }

    fun refreshData() {
        // Without the isAdded check, a caller could start a reload while the fragment is not
        // attached.
        if (isAdded) {
            presenter.updateData()
        }
    }

    override fun showOnboardingCarousel() = startActivity(Intent(context, CarouselActivity::class.java))

}
