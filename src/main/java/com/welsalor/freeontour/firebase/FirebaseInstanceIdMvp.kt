/*
 * Declares the contract between a push-message presenter and the view that posts notifications:
 * the presenter syncs the messaging token and turns incoming messages into showNotification calls
 * while a view is attached.
 */
package com.welsalor.freeontour.firebase

import android.os.Bundle
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.google.firebase.messaging.RemoteMessage

interface FirebaseInstanceIdMvp {

    interface View : BaseView {
        fun showNotification(title: String, description: String, bundle: Bundle, java: Class<*>)
    }

    interface Presenter : BasePresenter<FirebaseInstanceIdMvp.View> {
        fun syncToken(token: String?, androidId: String)
        fun onMessageReceived(remoteMessage: RemoteMessage?)
        override fun onAttach(view: FirebaseInstanceIdMvp.View)
        override fun onDetach()
    }
}
