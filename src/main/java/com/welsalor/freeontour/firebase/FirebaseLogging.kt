package com.welsalor.freeontour.firebase

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.extensions.log
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseLogging(private val context: Context) {

    /**
     * Joins collection and event with an underscore: "favorites" and "delete" give
     * "favorites_delete".
     */
    fun logEvent(collection: String, event: String, bundle: Bundle) {
        log("FIREBASE EVENT: ${collection}_$event params: $bundle")
        FirebaseAnalytics.getInstance(context).logEvent("${collection}_$event", bundle)
    }

    /**
     * The name is logged as given, with no collection prefix.
     */
    fun logEvent(event: String, bundle: Bundle) {
        log("FIREBASE EVENT: $event params: $bundle")
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }

    /**
     *
     * @param objectId Object id
     * @param objectType Object type
     * @param create
     *                  true - Create new like for object
     *                  false - Delete like from object
     */
    fun logLikeEvent(objectId: String, objectType: String, create: Boolean) {
        val bundle = Bundle()
        bundle.putString("object_type", objectType)
        bundle.putString("object_id", objectId)
        // create true logs "likes_create", false logs "likes_delete".
        logEvent("likes", if (create) "create" else "delete", bundle)
    }

    /**
     *
     * @param objectId Object id
     * @param objectType Object type
     * @param create
     *                  true - Create new favorite for object
     *                  false - Delete favorite from object
     */
    fun logFavoriteEvent(objectId: String, objectType: String, create: Boolean) {
        val bundle = Bundle()
        bundle.putString("object_type", objectType)
        bundle.putString("object_id", objectId)
        // This uses the same keys as likes, so both events carry object_type and object_id.
        logEvent("favorites", if (create) "create" else "delete", bundle)
    }
}
