/*
 * Checks that the Application's start leaves a working Koin graph, resolved here through
 * GlobalContext.
 */
package com.welsalor.freeontour

import org.robolectric.RuntimeEnvironment
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.system.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationStartsKoinWithTheAppsDefinitions() {
        // By the time the test runs, Robolectric has created the application, which started Koin;
        // tearDown stops it for the next test.
        val app = RuntimeEnvironment.getApplication() as CCCApplication
        val koin = GlobalContext.get()
        val preferences = koin.get<Preferences>()
        preferences["keyLocale"] = "de"
        assertEquals("de", koin.get<Preferences>().getLanguage())
        // Both lookups must return the same instance, so the manager is a single shared
        // definition.
        assertTrue(koin.get<ApiAuthenticationManager>() === koin.get<ApiAuthenticationManager>())
        assertEquals("de", CCCApplication.maybeForceLocale(app, preferences)!!.resources.configuration.locales[0].language)
    }
}
