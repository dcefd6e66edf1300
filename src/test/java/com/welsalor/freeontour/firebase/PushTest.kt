/*
 * Drives FirebaseInstanceIdService directly under Robolectric. A new token must reach the
 * StandInRule server's device records, and a message's data must become a notification whose
 * content intent opens the matching details screen. The results are read from the server data, the
 * shadow NotificationManager and each pending intent's saved intent.
 */
package com.welsalor.freeontour.firebase

import android.app.NotificationManager
import android.provider.Settings
import com.google.firebase.messaging.RemoteMessage
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val standIn = StandInRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aNewTokenOfASignedInUserReachesTheServer() {
        standIn.signIn()
        // Sets the Android id that the token upload sends along with the token; the wait below
        // matches on both values.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        Robolectric.buildService(FirebaseInstanceIdService::class.java).create().get().onNewToken("push-token-1")
        // The upload is asynchronous, so the test polls the server's devices until one record
        // holds both values, or fails after ten seconds.
        waitUntil { standIn.server.data.devices.any { it.get("token")?.asString == "push-token-1" && it.get("device_id")?.asString == "device-1" } }
    }

    @Test
    fun aPushMessageShowsANotificationThatOpensTheRouteAndRefreshesTheBadge() {
        var refreshed = false
        // The receiver is registered before the message arrives, so the broadcast sent while
        // handling it is not missed.
        app.register(broadcastReceiver { _, _ -> refreshed = true }, "action_new_notification")
        val service = Robolectric.buildService(FirebaseInstanceIdService::class.java).create().get()
        // object_type carries a namespaced class name with a backslash, and object_id becomes the
        // long extra checked below.
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("object_type" to "Freeontour\\Route", "object_id" to "3", "body" to "Ben liked your route")).build())
        // single fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Ben liked your route", shadowOf(notification).contentText)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(RouteDetailsActivity::class.java.name, intent.component?.className)
        assertEquals(3L, intent.getLongExtra("bundle_route_id", 0))
        waitUntil { refreshed }
    }

    @Test
    fun eachNotificationOpensItsOwnItem_anArticleOneWithoutACommentableIdToo() {
        val service = Robolectric.buildService(FirebaseInstanceIdService::class.java).create().get()
        fun push(type: String, id: String) = service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("object_type" to type, "object_id" to id, "body" to "News")).build())
        push("Freeontour\\Article", "7")
        push("Freeontour\\Route", "3")
        push("Freeontour\\Route", "4")
        // Three pushes must give three notifications, each keeping its own target: 7 for the
        // article, and 3 and 4 for the two routes, so one route's intent does not replace the
        // other's.
        val intents = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(7L, intents.single { it.component?.className == ArticleDetailsActivity::class.java.name }.getLongExtra("bundle_article_id", 0))
        assertEquals(setOf(3L, 4L), intents.filter { it.component?.className == RouteDetailsActivity::class.java.name }.map { it.getLongExtra("bundle_route_id", 0) }.toSet())
    }
}
