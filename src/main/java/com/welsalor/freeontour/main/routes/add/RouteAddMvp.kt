/*
 * Sets out the contract between the route add/edit screen and its presenter. The View offers
 * display, navigation, permission and broadcast operations, and the Presenter receives the user
 * and system events that the View forwards. View also takes on BaseNetworkView and Progressable,
 * and BaseNetworkPresenter ties Presenter to this View type.
 */
package com.welsalor.freeontour.main.routes.add

import android.net.Uri
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface RouteAddMvp
{
    interface View : BaseNetworkView, Progressable
    {
        // The fragment returns -1 when no arguments were supplied.
        fun getRouteId(): Long

        fun setTitle(isNewRoute: Boolean)

        fun showMakePublic()

        fun pickPhoto()

        fun requestStoragePermission()

        fun setPhoto(photoUrl: String, fallbackUrl: String?)

        fun setName(name: String?)

        fun setDescription(description: String?)

        fun setPublicToggle(isPublic: Boolean)

        fun getFileName(uri: Uri): String

        fun editRoute(id: Long)

        fun broadcastItemChanged(routeId: Long)

        fun broadcastItemDeleted(routeId: Long)

        fun broadcastItemAdded(routeId: Long)

        fun showPermissionError()

        fun showNameError(message: String?)

        fun showDeletePrompt()

        fun showDelete()

        fun broadcastRefreshRoutes()
    }

    interface Presenter : BaseNetworkPresenter<View>
    {
        fun onPickPhoto()

        /**
         * Only the request code arrives here, with no grant results.
         */
        fun onPermissionResult(requestCode: Int)

        /**
         * data is null when the picker returned no Intent.
         */
        fun onPhotoPicked(requestCode: Int, data: Uri?)

        fun onNameChanged(newName: String)

        fun onDescriptionChanged(newDescription: String)

        fun onPublicToggled(checked: Boolean)

        /**
         * The Boolean result becomes the handled flag of the toolbar menu click.
         */
        fun onContinue(): Boolean

        fun onClose()

        fun onDelete()

        /**
         * Returns the coroutine Job that performs the delete, so the caller can track or cancel
         * it.
         */
        fun onDeleteConfirm(): Job
    }
}
