/*
 * Legal-information screen. Three buttons forward clicks to a presenter from Koin, which answers
 * by calling openWebUrl with the link to open. The toolbar's up arrow goes through onBackPressed,
 * which pops a fragment back-stack entry only when more than one exists and otherwise finishes the
 * activity.
 */
package com.welsalor.freeontour.main.impressum

import android.os.Bundle
import android.view.MenuItem
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.openUrl
import com.welsalor.freeontour.extensions.setupToolbar
import kotlinx.android.synthetic.main.activity_impressum.*
import org.koin.android.ext.android.get

class ImpressumActivity : BaseActivity(), ImpressumActivityMvp.View {

    /**
     * Resolved from Koin on first use, which is the onAttach call below unless a click comes
     * first.
     */
    override val presenter by lazy { get<ImpressumActivityMvp.Presenter>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_impressum)

        setupToolbar(title = getString(R.string.title_impressum), homeAsUp = true)

        button_privacy_policy.setOnClickListener { presenter.onPrivacyCliked() }
        button_terms.setOnClickListener { presenter.onTermsCliked() }
        button_legal.setOnClickListener { presenter.onLegalCliked() }

        // Hands this view to the presenter so its click handlers can reach openWebUrl.
        presenter.onAttach(this)
    }

    override fun exit() {
        this@ImpressumActivity.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Every menu item is reported as handled, not only home.
        return true
    }

    override fun onBackPressed() {
        // With a count of 1 or 0, the activity finishes instead of popping. For example, a count
        // of 1 exits the activity.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            exit()
        }
    }

    override fun openWebUrl(urlString: String) {
        openUrl(urlString)
    }
}
