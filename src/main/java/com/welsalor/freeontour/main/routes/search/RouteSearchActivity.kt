/*
 * Hosts the route search screen: it sets up the toolbar and the search field, then attaches the
 * presenter, which at once asks it to place the results fragment. Every text change in the search
 * field goes to the presenter, which hands the query back to this activity to send as a broadcast.
 */
package com.welsalor.freeontour.main.routes.search

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.replaceFragment
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.visible

import org.koin.android.ext.android.get

class RouteSearchActivity : BaseActivity(), RouteSearchMvp.View {
    /**
     * Fetched from Koin on first use; the synchronized lazy creates it only once, even when it is
     * read from several threads.
     */
    private val presenterDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<RouteSearchMvp.Presenter>()
    }

    private var mine = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Without extras the flag stays false.
        intent.extras?.let {
            mine = it.getBoolean("bundle_mine")
        }

        setupToolbar()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar)?.title = resources.getString(R.string.route_search_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        setupSearch()
        // Attached last, because attaching shows the fragment, and the text listener is already in
        // place by then.
        presenter.onAttach(this)
    }

    private fun setupSearch() {
        findViewById<EditText>(R.id.search_view)?.afterTextChanged {
            presenter.onQuerySubmit(it)
        }
        findViewById<CardView>(R.id.search_view_container)?.visible(true)
        findViewById<ImageView>(R.id.search_view_icon)?.setImageResource(R.drawable.ic_search)
    }

    override fun exit() {
        finish()
    }

    override fun broadcastQuery(query: String) {
        // Sends the query with the action_search_route action and the bundle_search_query extra.
        broadcast("action_search_route") {
            putExtra("bundle_search_query", query)
        }
    }

    override fun showSearchFragment() {
        // The fragment gets the intent's mine flag, false when the extra is absent.
        replaceFragment(R.id.container, RouteResultFragment().addToBundle("bundle_mine", intent.getBooleanExtra("bundle_mine", false)))
    }

    override val presenter: RouteSearchMvp.Presenter get() = presenterDelegate.value
}
