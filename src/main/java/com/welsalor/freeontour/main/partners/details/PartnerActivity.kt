/*
 * Hosts either one category's partner list or a single partner's details, and the presenter picks
 * which from the launching intent's extras. onCreate stores each extra in the presenter before
 * calling onAttach, because onAttach reads those stored values to choose. The presenter then calls
 * showPartners or a showPartnerDetails overload, which swaps the container's fragment and passes
 * the values on under the same bundle keys. Back and the toolbar home button share one path.
 */
package com.welsalor.freeontour.main.partners.details

import android.os.Bundle
import android.view.MenuItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.replaceFragment
import com.welsalor.freeontour.main.partners.PartnersFragment
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import org.koin.android.ext.android.inject

class PartnerActivity : BaseActivity(), PartnerActivityMvp.View {
    override val presenter: PartnerActivityMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_partner)

        val category = intent.extras?.get("bundle_category") as ApiPartnerCategory?
        val id = intent.extras?.getLong("bundle_partner_id")
        val slug = intent.extras?.getString("bundle_partner_slug")
        // getBoolean likewise yields false for an absent key.
        val online = intent.extras?.getBoolean("bundle_partner_online")

        category?.let { presenter.addCategory(it) }
        id?.let { presenter.addPartnerId(it) }
        slug?.let { presenter.addPartnerSlug(it) }
        online?.let { presenter.addPartnerOnline(it) }
        // A partner id or slug and the online flag are required
        if (id == null && slug == null || online == null) {
            exit()
        }


        // The safe call skips this when the layout has no swipe_refresh view.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.apply {
            isEnabled = false
        }

        presenter.onAttach(this)
    }

    override fun exit() {
        finish()
    }

    override fun showPartnerDetails(partnerId: Long, partnerOnline: Boolean) =
        replaceFragment(
            R.id.container,
            PartnerDetailsFragment().addToBundle("bundle_partner_id", partnerId)
                .addToBundle("bundle_partner_online", partnerOnline),
            "fragment_partner_details_tag",
            true
        )

    override fun showPartnerDetails(partnerSlug: String, partnerOnline: Boolean) =
        replaceFragment(
            R.id.container,
            PartnerDetailsFragment().addToBundle("bundle_partner_slug", partnerSlug)
                .addToBundle("bundle_partner_online", partnerOnline),
            "fragment_partner_details_tag",
            true
        )

    override fun showPartners(category: ApiPartnerCategory) =
        replaceFragment(
            R.id.container,
            PartnersFragment().addToBundle("bundle_category", category),
            "fragment_partners_tag",
            true
        )

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onBackPressed() {
        // With one back-stack entry or none the activity finishes instead of popping, so the last
        // fragment is never popped on its own.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            exit()
        }
    }
}
