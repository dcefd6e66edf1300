/*
 * Turns push messages into notifications and re-sends a new messaging token to the profile API.
 * syncToken calls the API only when a token is given and an access token is stored, launching on
 * the main dispatcher under the presenter's job. onMessageReceived reads object and commentable
 * ids and types from the data map, picks an article, camping, pitch or route details screen, asks
 * the attached view to show a notification, then broadcasts a new-notification action. The view is
 * reachable only between onAttach and onDetach.
 */
package com.welsalor.freeontour.firebase

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Preferences
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FirebaseInstanceIdPresenter(private val api: ApiProfileManager,
                                  private val preferences: Preferences,
                                  private val context: Context)
    : AbsBasePresenter<FirebaseInstanceIdMvp.View>(), FirebaseInstanceIdMvp.Presenter {

    /**
     * Parent of every token refresh coroutine launched here.
     */
    private val job = Job()

    override fun syncToken(token: String?, androidId: String) {
        if (token != null) {
            // No refresh is sent unless preferences hold keyAccessToken.
            if (preferences.has("keyAccessToken"))
                GlobalScope.launch(Dispatchers.Main + job) {
                    api.refreshToken(token, androidId)
                }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        if (remoteMessage != null) {
            val objectId = remoteMessage.data["object_id"]
            val objectType = remoteMessage.data["object_type"]
            val commentableId = remoteMessage.data["commentable_id"]
            val commentableType = remoteMessage.data["commentable_type"]
            val body = remoteMessage.data["body"]
            // A message without a body shows nothing and sends no broadcast.
            if (body != null) {

                // Branches are tried in order and the first match wins, e.g. an object_type
                // containing both Camping and Pitch opens the camping screen with
                // bundle_is_camping true.
                if (objectType!!.contains("Article") || commentableType != null && commentableType.contains("Article")) {
                    val bundle = Bundle()
                    // A missing or empty commentable id means the object is the article itself. Otherwise
                    // the object is a comment on that article.
                    if (commentableId == null || commentableId == "") {
                        bundle.putLong("bundle_article_id", objectId!!.toLong())
                    } else {
                        bundle.putLong("bundle_article_id", commentableId!!.toLong())
                        bundle.putLong("bundle_comment_id", objectId!!.toLong())
                    }
                    view?.showNotification("FREEONTOUR", body, bundle, ArticleDetailsActivity::class.java)
                } else if (objectType.contains("Camping")) {
                    val bundle = Bundle()
                    bundle.putLong("bundle_camping_pitch_id", objectId!!.toLong())
                    // This flag is the only difference from the pitch branch, which opens the same
                    // activity.
                    bundle.putBoolean("bundle_is_camping", true)
                    view?.showNotification("FREEONTOUR", body, bundle, CampingDetailsActivity::class.java)
                } else if (objectType.contains("Pitch")) {
                    val bundle = Bundle()
                    bundle.putLong("bundle_camping_pitch_id", objectId!!.toLong())
                    bundle.putBoolean("bundle_is_camping", false)
                    view?.showNotification("FREEONTOUR", body, bundle, CampingDetailsActivity::class.java)
                } else if (objectType.contains("Route") || commentableType != null && commentableType.contains("Route")) {
                    val bundle = Bundle()
                    // As with articles, an empty commentable id means the route itself is the
                    // object; otherwise, e.g. commentable_id "12" and object_id "40" give route 12
                    // and comment 40.
                    if (commentableId == null || commentableId == "") {
                        bundle.putLong("bundle_route_id", objectId!!.toLong())
                    } else {
                        bundle.putLong("bundle_route_id", commentableId.toLong())
                        bundle.putLong("bundle_comment_id", objectId!!.toLong())
                    }
                    view?.showNotification("FREEONTOUR", body, bundle, RouteDetailsActivity::class.java)
                }
                // Sent whenever a body is present, even if no branch matched and no notification
                // was shown.
                context.broadcast("action_new_notification")
            }
        }
    }

    override fun onAttach(view: FirebaseInstanceIdMvp.View) { this.view = view }
    override fun onDetach() { this.view = null }
}
