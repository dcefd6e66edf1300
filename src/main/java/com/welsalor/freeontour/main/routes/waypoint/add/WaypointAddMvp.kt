/*
 * Defines the contract between the add/edit waypoint screen, its presenter and each photo row. The
 * view supplies the route and waypoint ids and renders state. The presenter receives user events
 * and serves the photo list through the adapter hooks. Each row item exposes only the photo
 * display and an upload spinner.
 */
package com.welsalor.freeontour.main.routes.waypoint.add

import android.net.Uri
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.utils.Progressable
import com.esafirm.imagepicker.model.Image
import java.util.ArrayList

interface WaypointAddMvp {
    /**
     * The presenter reads these ids when it attaches. A waypointId that matches no waypoint of the
     * route makes the screen create a new waypoint.
     */
    interface View : BaseNetworkView, Progressable {
        val routeId: Long
        val orderId: Long
        val routePolyline: String
        val routeLatitude: Double
        val routeLongitude: Double
        val waypointId: Long

        fun setTitle(isNewWaypoint: Boolean)
        fun showSearch()
        fun setName(title: String?)
        fun setDescription(description: String?)
        fun setPlace(cityName: String?, address: String?, categoryImage: Int)
        fun showTitleError(string: String?)
        fun searchWaypoints(query: String)
        fun notifyDataSetChanged()
        fun notifyItemChanged(position: Int)
        fun notifyItemInserted(position: Int)
        fun notifyItemRemoved(position: Int)
        fun requestStoragePermission()
        fun pickPhoto(amountOfPhotos: Int)
        fun showPermissionError()
        fun getFileName(uri: Uri): String?
        fun broadcastItemAdded()
        fun setListeners()
        fun toggleVisibilityPhotoButton(show: Boolean)
    }

    /**
     * onAdd returns false when a save is declined, either while loading or because the title is
     * empty, and true once a save has been started.
     */
    interface Presenter : BaseNetworkPresenter<View>, BaseAdapterPresenter<Item> {
        fun onClose()
        fun onTitleChanged(newTitle: String)
        fun onDescriptionChanged(newDescription: String)
        fun onQuerySubmit(query: String?)
        fun onCategoryChanged(newWaypoint: ApiWaypointNew?)
        fun onPickPhoto()
        fun onAddPlace(newWaypoint: ApiWaypointNew?)
        fun onRemovePlace()
        fun onAdd(): Boolean
        fun movePhotos(fromPosition: Int, toPosition: Int)
        fun onPhotoPicked(requestCode: Int, photos: ArrayList<Image>)
        fun onPermissionResult(requestCode: Int)
    }

    interface Item {
        fun setPhoto(url: Uri?)
        fun showUploadingProgressBar(show: Boolean)
    }
}
