/*
 * Hosts the recommended searches list. Once the view exists, it installs a linear layout and an
 * adapter backed by the injected presenter, then attaches itself as the presenter's view. The
 * presenter owns the data and calls back here to toggle progress, read the tab slug and refresh
 * the list.
 */
package com.welsalor.freeontour.main.recommendedsearches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.model.ApiSearchSuggestion
import org.koin.android.ext.android.inject

class RecommendedSearchesFragment: BaseFragment(), RecommendedSearchesMvp.View {

    override val presenter: RecommendedSearchesMvp.Presenter by inject()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recommended_searches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recycler_recommendations).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_recommendations).adapter =
            RecommendedSearchesAdapter(presenter)

        // Attaching after the adapter is set means presenter callbacks that refresh the list
        // already find an adapter in place.
        presenter.onAttach(this)
    }

    override fun setupRecommendedSearches(searches: List<ApiSearchSuggestion>) {
        // The searches argument is not read, because the adapter pulls items through the presenter
        // and only needs a refresh.
        requireView().findViewById<RecyclerView>(R.id.recycler_recommendations).adapter?.notifyDataSetChanged()
    }

    override fun getSlug(): String {
        // If the arguments or the key are missing, toString on the null value returns the text
        // "null" instead of an empty slug.
        return arguments?.getString("bundle_recommended_tab_slug").toString()
    }

    /**
     * requireView throws when the fragment has no view, so this callback and the others must
     * arrive after onViewCreated and before the view is destroyed.
     */
    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun notifyDataSetChanged() {
        requireView().findViewById<RecyclerView>(R.id.recycler_recommendations)?.adapter?.notifyDataSetChanged()
    }

}
