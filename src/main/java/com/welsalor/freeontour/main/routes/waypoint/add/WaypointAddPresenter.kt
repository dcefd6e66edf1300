/*
 * Drives the add/edit waypoint screen. On attach it loads the route, picks the waypoint by id or
 * starts a new one, and then applies the view's edits to a single in-memory waypoint. Photos live
 * in a list the presenter owns and the adapter displays. For an existing waypoint, picked photos
 * upload at once; for a new one they upload after the waypoint is posted. Saving posts or updates
 * the waypoint, then uploads, reorders and deletes photos, and exits once no upload is still
 * running. All coroutines share one job, so detaching cancels them.
 */
package com.welsalor.freeontour.main.routes.waypoint.add

import android.content.Context
import android.net.Uri
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.main.routes.waypoint.Converter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.network.model.PhotoOrder
import com.welsalor.freeontour.network.model.PhotoOrderHolder
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.utils.FileUtil
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.esafirm.imagepicker.model.Image
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WaypointAddPresenter(private val api: ApiManager,
                           private val converter: Converter,
                           private val io: InputOutput,
                           private val permissions: Permissions,
                           private val context: Context) : AbsBaseNetworkPresenter<WaypointAddMvp.View>(), WaypointAddMvp.Presenter {

    /**
     * Parent of every coroutine launched here. It is cancelled in onDetach so network work stops
     * reaching a detached view.
     */
    private val job = Job()
    private var route: ApiRoute? = null
    /**
     * Set when a save on an existing waypoint finishes while photos are still uploading. The
     * upload loop then exits the screen after its last photo.
     */
    private var shouldExit: Boolean = false
    private var isNew: Boolean = false
    private var waypoint = ApiWaypoint()
    /**
     * Photos in display order. An id of 0 marks a photo that is not yet on the server.
     */
    private var photoUris = mutableListOf<PhotoUri>()
    /**
     * Server photos the user removed. They are deleted only when the waypoint is saved.
     */
    private var photoUrisToDelete = mutableListOf<PhotoUri>()
    /**
     * Set by any drag move, and makes a save send the full order list.
     */
    private var photoOrderChanged = false

    override fun onAttach(view: WaypointAddMvp.View) {
        super.onAttach(view)

        GlobalScope.launch(Dispatchers.Main + job) {
            // The waypoint is looked up in the fetched route, so a null route and an id matching
            // no waypoint both lead to creating a new one.
            route = api.getRoute(view.routeId)

            val waypoint = route?.waypoints?.find { it.id == view.waypointId }

            if (waypoint != null) {
                // Existing waypoint.
                log("Editing existing waypoint")
                this@WaypointAddPresenter.waypoint = waypoint
                view.setTitle(false)
                view.setListeners()
                displayData()
            } else {
                log("Creating new waypoint")
                view.setTitle(true)
                isNew = true

                val routeId: Long = view.routeId
                if (routeId <= 0) {
                    // Waypoint is orphaned.
                    view.exit()
                }

                val orderId: Long = view.orderId

                // A new waypoint takes its route and order ids from the view. Its type defaults to
                // text, which is the value that shows no place card.
                with(this@WaypointAddPresenter.waypoint) {
                    this.routeId = routeId
                    this.orderId = orderId

                    if (type == null) {
                        type = "text"
                    }
                }

                view.setListeners()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels the shared job, which stops any load, save or upload still running.
        job.cancel()
    }

    override fun onClose() {
        view?.exit()
    }

    override fun onAdd(): Boolean {
        // Declines while isLoading is set, so repeated taps do not start parallel saves.
        if (isLoading) {
            return false
        }

        // A null name and an empty name both count as missing: null?.isEmpty() gives null, which
        // is != false.
        if (waypoint.name?.isEmpty() != false) {
            view?.showTitleError(context.getString(R.string.error_invalid_waypoint_title))
            return false
        } else {
            view?.showTitleError(null)
        }

        if (isNew) {
            GlobalScope.launch(Dispatchers.Main + job) {
                showProgress(true)
                // A new waypoint goes through the create body, with objectType rewritten from its
                // type before posting.
                val newWaypoint = convertNewWaypoint(converter.convertWaypointNew(waypoint))
                val addedWaypoint = api.postWaypoint(waypoint.routeId, newWaypoint)

                // When the post returns null, photo upload and deletion are skipped, but the
                // screen still broadcasts and exits.
                if (addedWaypoint != null) {
                    updatePhotos(addedWaypoint)
                }

                showProgress(false)
                view?.broadcastItemAdded()
                view?.exit()
            }
        } else {
            GlobalScope.launch(Dispatchers.Main + job) {
                showProgress(true)

                // An edit sends the in-memory waypoint model itself.
                val updatedWaypoint = api.updateWaypoint(waypoint.routeId, waypoint.id, waypoint)
                if (updatedWaypoint != null) {
                    updatePhotos(updatedWaypoint)
                }

                view?.broadcastItemAdded()

                // Photos picked during editing may still be uploading in onPhotoPicked. In that
                // case the progress stays up and that loop exits the screen instead.
                if(photoUris.none { it.isUploading }) {
                    showProgress(false)
                    view?.exit()
                } else {
                    shouldExit = true
                }
            }
        }

        return true
    }

    private fun convertNewWaypoint(newWaypoint: ApiWaypointNew): ApiWaypointNew {
        // Maps the three place types to a namespaced objectType string. Any other type, including
        // text and null, clears objectType.
        when (newWaypoint.type) {
            "camping" -> {
                newWaypoint.objectType = "Freeontour\\Camping"
            }
            "pitch" -> {
                newWaypoint.objectType = "Freeontour\\Pitch"
            }
            "partner" -> {
                newWaypoint.objectType = "Freeontour\\Partner"
            }
            else -> {
                newWaypoint.objectType = null
            }
        }

        return newWaypoint
    }

    private suspend fun updatePhotos(waypoint: ApiWaypoint) {
        // For a new waypoint, the server's copy replaces the local one so that its id is used for
        // uploads and ordering. An existing waypoint only sends its order if photos were moved.
        if (isNew) {
            this.waypoint = waypoint
            maybeUploadPhotos(waypoint.id)
        } else if (photoOrderChanged) {
            updatePhotos()
        }

        // onItemClick queues only photos that had a server id, so for a new waypoint this list
        // stays empty.
        photoUrisToDelete.forEach {
            api.deletePhoto(it.id)
        }

        view?.broadcastItemAdded()
    }

    private suspend fun maybeUploadPhotos(waypointId: Long) {
        // Only photos with id 0 are still local, so photos already on the server are skipped.
        photoUris.filter { it.id == 0L }.forEach {
            log("Uploading waypoint photo")
            // Each photo is resized, and then EXIF data read from the source uri is written into
            // the resized bytes before upload.
            var byteArray = io.getResizedByteArrayFromUriAsync(it.uri)
            byteArray = FileUtil().writeExif(byteArray, it.uri, context)
            FileUtil().readExif(byteArray)
            log("Byte array size: ${byteArray.size}")
            // The server's id replaces the 0, so the order update and a later delete name it.
            api.uploadPhoto("waypoint", waypointId.toInt(), byteArray,
                    fileName = view?.getFileName(it.uri) ?: "")?.body()?.photos?.firstOrNull()?.let { photo -> it.id = photo.id }
            log("Uploading waypoint photo - FINISHED")
        }

        // The order is sent after the uploads so that new photos carry server ids in the order
        // list.
        if (photoOrderChanged) {
            updatePhotos()
        }
    }

    private suspend fun updatePhotos() {
        // Nothing is sent when no route has been loaded.
        val routeId = route?.id ?: return
        val photoOrders: List<PhotoOrder> = photoUris.map { PhotoOrder(it.id, it.orderId) }
        log("Updating waypoint photos")
        api.updatePhotos(routeId, waypoint.id, PhotoOrderHolder(photoOrders))
        log("Updating waypoint photos - FINISHED")
    }

    override fun onPickPhoto() {
        if (permissions.hasStoragePermission()) {
            // This is how many photos the picker may still return. For example, 7 photos in the
            // list leave 15 - 7 = 8.
            view?.pickPhoto(MAX_AMOUNT_OF_PHOTOS - photoUris.size)
        } else {
            view?.requestStoragePermission()
        }
    }

    override fun onTitleChanged(newTitle: String) {
        waypoint.name = newTitle
    }

    override fun onDescriptionChanged(newDescription: String) {
        waypoint.description = newDescription
    }

    override fun onPermissionResult(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION_STORAGE -> {
                if (permissions.hasStoragePermission()) {
                    view?.pickPhoto(MAX_AMOUNT_OF_PHOTOS - photoUris.size)
                } else {
                    view?.showPermissionError()
                }
            }
        }
    }

    override fun onPhotoPicked(requestCode: Int, photos: ArrayList<Image>) {
        // Picked photos get id 0 and an orderId from their index within this pick, not from their
        // place in the whole list. For example, picking two photos when three already exist gives
        // orderIds 0 and 1.
        val newPhotos = photos.mapIndexed { index, image ->
            PhotoUri(0, Uri.fromFile(File(image.path)), index.toLong())
        }
        // With 14 photos in the list and 3 picked, only the first pick is added to the list.
        newPhotos.forEach {
            if (photoUris.size < MAX_AMOUNT_OF_PHOTOS) {
                photoUris.add(it)
            }
        }
        // The pick button hides once the list reaches the limit.
        view?.toggleVisibilityPhotoButton(photoUris.size < MAX_AMOUNT_OF_PHOTOS)
        view?.notifyDataSetChanged()

        if (!isNew) {
            // Waypoint already exists. Push new photos to server.
            newPhotos.forEach { it.isUploading = true }
            GlobalScope.launch(Dispatchers.Main + job) {
                for (newPhoto in newPhotos) {
                    log("Uploading waypoint photo")
                    newPhoto.isUploading = true
                    view?.notifyItemChanged(photoUris.indexOf(newPhoto))
                    var byteArray = io.getResizedByteArrayFromUriAsync(newPhoto.uri)
                    byteArray = FileUtil().writeExif(byteArray, newPhoto.uri, context)
                    FileUtil().readExif(byteArray)
                    log("Byte array size: ${byteArray.size}")
                    api.uploadPhoto("waypoint", waypoint.id.toInt(), byteArray,
                            fileName = view?.getFileName(newPhoto.uri) ?: "")?.body()?.photos?.firstOrNull()?.let { newPhoto.id = it.id }
                    newPhoto.isUploading = false
                    view?.notifyItemChanged(photoUris.indexOf(newPhoto))
                    log("Uploading waypoint photo - FINISHED")

                    // Checked after each photo, so that if a save has already happened the screen
                    // closes right after the last pending upload.
                    if (photoUris.none { it.isUploading } && shouldExit) {
                        showProgress(false)
                        view?.exit()
                    }
                }
            }
        }
    }

    override fun onQuerySubmit(query: String?) {
        // A null query is ignored.
        query ?: return
        view?.searchWaypoints(query)
    }

    override fun onRemovePlace() {
        // Resets every place field, including the name, and reverts to the text type. It then
        // refreshes the fields and reopens the search.
        with(waypoint) {
            objectId = null
            address = ""
            geoLat = null
            geoLong = null
            objectType = null
            type = "text"
            name = ""
            countryId = 0
            country = null
            placeId = null
        }
        addPlace()
        view?.showSearch()
    }

    override fun onCategoryChanged(newWaypoint: ApiWaypointNew?) {
        // Only the category is copied, and a null argument clears both fields.
        waypoint.objectType = newWaypoint?.objectType
        waypoint.type = newWaypoint?.type
    }

    override fun onAddPlace(newWaypoint: ApiWaypointNew?) {
        // Copies the chosen place's identity, name, address, coordinates and type. Description,
        // countryId and placeId keep their current values.
        newWaypoint ?: return

        with(waypoint) {
            objectType = newWaypoint.objectType
            objectId = newWaypoint.objectId
            name = newWaypoint.name
            address = newWaypoint.address
            geoLat = newWaypoint.geoLat
            geoLong = newWaypoint.geoLong
            objectType = newWaypoint.objectType
            type = newWaypoint.type
        }

        addPlace()
    }

    override fun onBindItem(presenterView: WaypointAddMvp.Item, position: Int) {
        // Rows bind straight from photoUris, so adapter positions must match the list order.
        presenterView.setPhoto(photoUris[position].uri)
        presenterView.showUploadingProgressBar(photoUris[position].isUploading)
    }

    override fun onGetItemCount(): Int {
        return photoUris.size
    }

    override fun onItemClick(position: Int, itemType: Int) {
        // Positions outside the list, such as -1 from a detached row, are ignored.
        if (position < 0) {
            return
        }

        if (position >= photoUris.size) {
            return
        }

        with(photoUris[position]) {
            // Photos with a server id are queued for deletion on save. Local photos are simply
            // dropped.
            if (id > 0) {
                photoUrisToDelete.add(this)
            }
        }

        photoUris.removeAt(position)
        view?.toggleVisibilityPhotoButton(photoUris.size < MAX_AMOUNT_OF_PHOTOS)
        view?.notifyItemRemoved(position)
    }

    private fun displayData() {
        with(waypoint) {
            view?.setName(name)
            view?.setDescription(description)

            // Photos without urls are left out. The medium url is shown, and the server's orderId
            // is kept.
            photoUris = photos.filter { it.urls != null }.map {
                PhotoUri(it.id, Uri.parse(it.urls?.medium), it.orderId)
            }.toMutableList()

            // Text waypoints show no place card.
            if (type != "text") {
                view?.setPlace(name, address, getWaypointIcon(type))
            }
        }

        view?.notifyDataSetChanged()
    }

    /**
     * Refreshes the same fields as displayData but leaves the photo list alone.
     */
    private fun addPlace() {
        with(waypoint) {
            view?.setName(name)
            view?.setDescription(description)

            if (type != "text") {
                view?.setPlace(name, address, getWaypointIcon(type))
            }
        }
    }

    /**
     * Swaps two entries and then renumbers orderIds by position. For example, ids [5, 8, 9] moved
     * from 0 to 2 become [9, 8, 5] with orderIds 0, 1 and 2.
     */
    override fun movePhotos(fromPosition: Int, toPosition: Int) {
        photoOrderChanged = true

        Collections.swap(photoUris, fromPosition, toPosition)
        photoUris.forEachIndexed { index, photoUri ->
            photoUri.orderId = index.toLong()
        }
    }

    /**
     * Every row reports id 0 and type 0.
     */
    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onGetItemType(position: Int): Int {
        return 0
    }

    /**
     * One photo entry. The id stays 0 until the photo is uploaded, the uri is a local file or a
     * server url, orderId is the position sent to the server, and isUploading drives the row
     * spinner.
     */
    data class PhotoUri(var id: Long,
                        val uri: Uri,
                        @SerializedName("order_id") var orderId: Long,
                        var isUploading: Boolean = false)
}

/**
 * Upper bound on photos per waypoint. It is enforced when asking the picker and when adding picked
 * photos.
 */
private const val MAX_AMOUNT_OF_PHOTOS = 15
