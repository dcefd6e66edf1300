package com.welsalor.freeontour

import android.content.Context
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welsalor.freeontour.system.Preferences
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * Starts the stand-in backend on free loopback ports and points the app's settings at them; after the
 * test it stops the server and Koin (Robolectric starts the Application, and with it Koin, per test).
 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer()
        server.start()
        System.setProperty("fot.server", server.baseUrl)
        System.setProperty("fot.socket", server.socketUrl)
    }

    override fun after() {
        server.stop()
        stopKoin()
        // LocalBroadcastManager keeps one static instance, and with it the receivers of this test's
        // screens: drop it, so that the next test's broadcasts reach only its own screens
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs [userId] in as the app keeps it: a token the server knows, under "keyAccessToken"; returns the token. */
    fun signIn(userId: Int = 1): String {
        val token = server.data.newToken()
        server.data.tokens[token] = userId
        GlobalContext.get().get<Preferences>()["keyAccessToken"] = token
        return token
    }

    /** The first-boot carousel counts as seen. */
    fun pastFirstBoot() = RuntimeEnvironment.getApplication().getSharedPreferences("isFirstBoot", Context.MODE_PRIVATE)
        .edit().putBoolean("isFirstBoot", false).commit()
}

/**
 * Runs the main looper until [done] holds: the app's coroutines hop between IO threads and the main
 * thread, so a test waits for the result rather than for a fixed number of steps.
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}
