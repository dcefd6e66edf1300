/*
 * Hosts the places list and links its RecyclerView to an injected presenter. The presenter is
 * attached in onViewCreated and onResume and detached in onStop. The bundle_is_camping argument
 * picks the initial mode, camping or pitch. A parent calls the reload methods, which pass the data
 * on together with this fragment. The presenter then calls back notifyDataSetChanged and
 * showEmptyView to refresh the rows and the empty message.
 */
package com.welsalor.freeontour.main.places.landscape.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.views.TextViewCompat

import org.koin.android.ext.android.inject

class PlacesListFragment : BaseFragment(), PlacesListMvp.View {

    /**
     * Koin resolves the presenter lazily, on first access, which here is the onAttach call in
     * onViewCreated.
     */
    override val presenter: PlacesListMvp.Presenter by inject()

    /**
     * Stays false when the fragment has no arguments.
     */
    private var isCamping = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_places_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is attached before the adapter is built. On first start, onResume attaches
        // it again.
        presenter.onAttach(this)
        disableSwipeRefresh()

        val adapter = PlacesListAdapter(presenter)

        // A missing key also gives false, so the list starts in pitch mode unless the argument is
        // true.
        arguments?.let { isCamping = it.getBoolean("bundle_is_camping", false) }
        // The mode must be set before the first layout pass, so that getItemCount reads the right
        // list; each later reload sets the mode again.
        presenter.setIsCamping(isCamping)

        // A LinearLayoutManager lays the rows out as a single vertical list.
        requireView().findViewById<RecyclerView>(R.id.recycler_places_search).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_places_search).adapter = adapter
    }

    /**
     * The fragment passes itself as the view, and the presenter updates whichever view it is given
     * rather than the attached one.
     */
    override fun onPitchesReload(pitches: List<ApiSearchPitch>, placesPresenter: PlacesTabletMvp.Presenter) {
        presenter.onPitchesReload(pitches, placesPresenter, this)
    }

    override fun onCampingReload(campings: List<ApiSearchCamping>, placesPresenter: PlacesTabletMvp.Presenter) {
        presenter.onCampingReload(campings, placesPresenter, this)
    }

    override fun onStop() {
        // Detaching before super stops callbacks to a fragment that is no longer visible; onResume
        // attaches it again.
        presenter.onDetach()
        super.onStop()
    }

    override fun onResume() {
        presenter.onAttach(this)
        super.onResume()
    }

    override fun isCamping(): Boolean {
        return arguments?.getBoolean("bundle_is_camping", true)!!
    }

    override fun notifyDataSetChanged() {
        // A reload can arrive after the view is destroyed, and without this check requireView
        // would throw.
        if (view == null) return
        // The cast relies on onViewCreated having installed a PlacesListAdapter on this
        // RecyclerView.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_places_search)
        (recyclerView.adapter as PlacesListAdapter).notifyDataSetChanged()
    }

    override fun showEmptyView(show: Boolean) {
        // The empty view may be absent from the layout, so a missing view does nothing; so does a
        // reload that arrives while the fragment has no view.
        view
                ?.findViewById<TextViewCompat?>(R.id.empty_places_search)
                ?.show(show)
    }
}
