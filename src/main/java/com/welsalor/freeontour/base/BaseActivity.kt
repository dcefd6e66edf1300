/*
 * Base activity that wraps its context for locale handling, locks phones to portrait, and detaches
 * its presenter when destroyed. The incoming base context passes first through
 * CCCApplication.maybeForceLocale, using the injected preferences, and then through the Lokalise
 * wrapper. getDelegate caches one BaseContextWrappingDelegate around the default delegate.
 */
package com.welsalor.freeontour.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.BaseContextWrappingDelegate
import co.lokalise.android.sdk.core.LokaliseContextWrapper
import com.welsalor.freeontour.CCCApplication
import com.welsalor.freeontour.R
import com.welsalor.freeontour.system.Preferences
import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity(), BaseView {
    private var baseContextWrappingDelegate: AppCompatDelegate? = null
    val preferences by inject<Preferences>()

    abstract val presenter: BasePresenter<*>?

    override fun getDelegate(): AppCompatDelegate {
        // The wrapping delegate is created on the first call and reused afterwards, so every
        // caller shares one instance.
        return baseContextWrappingDelegate ?: BaseContextWrappingDelegate(super.getDelegate())
            .also { baseContextWrappingDelegate = it }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(CCCApplication.maybeForceLocale(newBase, preferences)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate; devices flagged by R.bool.is_tablet keep
        // free rotation.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar home button closes the activity, and the item is still passed to the
        // superclass, whose result is returned.
        if (item?.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; the presenter may be null, in which case nothing is
        // detached.
        presenter?.onDetach()
    }

    override fun exit() {
        finish()
    }

    override fun context(): Context {
        // Returns the application context, not the activity itself.
        return applicationContext
    }

}
