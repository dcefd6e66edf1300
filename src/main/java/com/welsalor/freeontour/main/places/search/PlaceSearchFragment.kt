/*
 * Runs a place-search screen in one of two modes, campings or pitches, chosen by the
 * "bundle_is_camping" argument. onViewCreated sets up the toolbar, wires the search field to the
 * presenter and attaches the presenter last. The presenter then embeds a PlaceResultFragment and
 * sets the query hint. Typed text goes to the presenter, which sends it back through
 * broadcastQuery as an app-wide broadcast.
 */
package com.welsalor.freeontour.main.places.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.replaceFragment
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.visible
import org.koin.android.ext.android.inject

class PlaceSearchFragment : BaseFragment(), PlaceSearchMvp.View {

    override val presenter: PlaceSearchMvp.Presenter by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setupToolbar(homeAsUp = true)
        // The title reuses the hint strings, so the toolbar and the field read the same for each
        // mode.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = if (isCamping) resources.getString(R.string.hint_search_campings) else resources.getString(R.string.hint_search_pitches)
        // The cast throws if the host activity is not an AppCompatActivity.
        val toolbar = activity as AppCompatActivity
        toolbar.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        toolbar.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        setupSearch()
        // Attaching comes after the views are set up because onAttach at once calls
        // showSearchFragment and setQueryHint, which need the inflated layout.
        presenter.onAttach(this)
    }

    private fun setupSearch() {
        // Queries go to the presenter through the afterTextChanged extension, not through a
        // separate submit action.
        requireView().findViewById<EditText>(R.id.search_view).afterTextChanged { query -> presenter.onQuerySubmit(query) }
        requireView().findViewById<CardView>(R.id.search_view_container).visible(true)
        requireView().findViewById<ImageView>(R.id.search_view_icon).setImageResource(R.drawable.ic_search)
    }

    /**
     * A missing argument bundle or key gives false, which means pitches mode.
     */
    override val isCamping: Boolean
        get() = arguments?.getBoolean("bundle_is_camping") ?: false

    override fun showSearchFragment(isCamping: Boolean) {
        // The result fragment gets the same mode flag under the same key, so both screens agree on
        // campings or pitches.
        replaceFragment(
            R.id.container,
            PlaceResultFragment().addToBundle("bundle_is_camping", isCamping),
            "fragment_place_search_tag"
        )
    }

    override fun setQueryHint(id: Int) {
        requireView().findViewById<EditText>(R.id.search_view).setHint(getString(id))
    }

    override fun broadcastQuery(query: String) {
        // With no context attached, nothing is broadcast.
        with (context) {
            this?.broadcast("action_search_place") {
                putExtra("bundle_search_query", query)
            }
        }
    }
}
