package com.welsalor.freeontour

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentManager
import com.google.firebase.FirebaseApp
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour_v2.MainApplication
import java.util.Locale

/**
 * The app's Application: MainApplication starts Koin; screens force the chosen language through
 * maybeForceLocale.
 */
class CCCApplication : MainApplication() {
    /**
     * Firebase (instance id, analytics, messaging) starts from the settings in resources
     * (google_app_id and the others in values/start.xml).
     */
    override fun onCreate() {
        super.onCreate()
        FragmentManager.enableNewStateManager(false) // a detach and attach in one transaction recreate the view (profile refresh)
        FirebaseApp.initializeApp(this)
    }

    companion object {
        /**
         * Returns a context whose configuration uses the locale stored under "keyLocale", or the
         * context unchanged when none is stored.
         */
        @JvmStatic
        fun maybeForceLocale(context: Context?, preferences: Preferences): Context? {
            if (context == null || !preferences.has("keyLocale")) return context
            val locale = Locale(preferences.getLanguage())
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            return context.createConfigurationContext(configuration)
        }
    }
}
