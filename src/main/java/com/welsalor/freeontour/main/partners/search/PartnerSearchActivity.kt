/*
 * Hosts the partner search screen: it sets up the toolbar with a close icon, places the result
 * fragment in the container and sends every edit of the search field to the presenter as a query.
 * The presenter is attached last, after the field is wired, and answers through broadcastQuery or
 * exit.
 */
package com.welsalor.freeontour.main.partners.search

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.replaceFragment
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.visible
import org.koin.android.ext.android.inject

class PartnerSearchActivity: BaseActivity(), PartnerSearchMvp.View {
    override val presenter: PartnerSearchMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        setupToolbar()

        // The home item pops the fragment back stack, and the listener returns true, so every menu
        // click counts as handled.
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            if (item.itemId == android.R.id.home) {
                supportFragmentManager.popBackStack()
            }
            true
        }

        replaceFragment(R.id.container, PartnerResultFragment(), "fragment_partner_search_tag", true)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).title = resources.getString(R.string.partner_search_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)

        setupSearch()
        presenter.onAttach(this)
    }
    private fun setupSearch() {
        // Each text change reported here goes straight to the presenter as a query.
        findViewById<EditText>(R.id.search_view).afterTextChanged {
            presenter.onQuerySubmit(it)
        }

        findViewById<CardView>(R.id.search_view_container).visible(true)
        findViewById<ImageView>(R.id.search_view_icon).setImageResource(R.drawable.ic_search)
    }

    override fun onResume() {
        super.onResume()

        val editText = findViewById<EditText>(R.id.search_view)
        // Focus is cleared only when the field already holds text, so an empty field keeps its
        // focus.
        if (editText?.text?.isNotEmpty() == true) {
            editText.clearFocus()
        }
    }

    override fun exit() {
        finish()
    }

    override fun broadcastQuery(query: String) {
        // The query goes out under the action "action_search_partner" with the extra key
        // "bundle_search_query".
        broadcast("action_search_partner") {
            putExtra("bundle_search_query", query)
        }
    }

}
