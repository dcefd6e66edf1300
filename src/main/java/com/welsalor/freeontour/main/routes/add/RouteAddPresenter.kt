/*
 * Backs a screen that creates a new route or edits an existing one, holding the typed name,
 * description, privacy flag and picked photo in fields until the user continues. onAttach picks
 * the mode from the view's route id: a positive id loads that route, fills the form and stores it
 * in route, which later makes onContinue update instead of create. Network work runs in coroutines
 * tied to one shared Job that onDetach cancels. Saving sends the fields, uploads the photo if one
 * was picked, then broadcasts the change and exits.
 */
package com.welsalor.freeontour.main.routes.add

import android.content.Context
import android.net.Uri
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.utils.FileUtil
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.welsalor.freeontour.utils.REQUEST_CODE_PICK_IMAGE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteAddPresenter(private val api: ApiManager,
			                    private val io: InputOutput,
			                    private val permissions: Permissions,
			                    private val context: Context)
	: AbsBaseNetworkPresenter<RouteAddMvp.View>(), RouteAddMvp.Presenter {

	/**
	 * Set only when the picked Uri's path passes FileUtil's image check; null means no photo
	 * upload on save.
	 */
	private var photoUri: Uri? = null
	private var name: String = ""
	private var description: String = ""
	private var public: Boolean = false
	private val job = Job()
	/**
	 * Null until loadData succeeds; onContinue updates when this is set, so an edit submitted
	 * before loading finishes goes through createRoute.
	 */
	private var route: ApiRoute? = null

	override fun onAttach(view: RouteAddMvp.View) {
		super.onAttach(view)
		val routeId = view.getRouteId()
		// An id of zero or below means a new route.
		if (routeId > 0) {
			loadData(routeId)
			view.setTitle(false)
			view.showMakePublic()
		} else {
			view.setTitle(true)
		}
	}

	override fun onDetach() {
		super.onDetach()
		// Cancelling the shared job stops every coroutine launched with it here, including
		// unfinished saves.
		job.cancel()
	}

	override fun onClose() {
		getView()?.exit()
	}

	override fun onContinue(): Boolean {
		// Refuses a second submit while a request is in progress; false tells the caller nothing
		// was started.
		if (isLoading) {
			return false
		}
		if (name.isEmpty()) {
			getView()?.showNameError(context.getString(R.string.error_invalid_route_name))
			return false
		}
		// Clears any name error shown earlier, once the name is non-empty.
		getView()?.showNameError(null)

		val r = route
		if (r != null) {
			updateRoute(r.id)
		} else {
			createRoute()
		}

		return true
	}

	override fun onPickPhoto() {
		if (permissions.hasStoragePermission()) {
			getView()?.pickPhoto()
		} else {
			getView()?.requestStoragePermission()
		}
	}

	override fun onNameChanged(newName: String) {
		this.name = newName
	}

	override fun onDescriptionChanged(newDescription: String) {
		this.description = newDescription
	}

	override fun onPermissionResult(requestCode: Int) {
		when (requestCode) {
			// storage permission request
			REQUEST_CODE_PERMISSION_STORAGE -> if (permissions.hasStoragePermission()) {
				getView()?.pickPhoto()
			} else {
				getView()?.showPermissionError()
			}
		}
	}

	override fun onPhotoPicked(requestCode: Int, data: Uri?) {
		// 423: photo picker request
		if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
			val file = FileUtil()
			// A Uri without a path is tested as an empty string.
			if (file.isImage(data.path ?: "")) {
				photoUri = data
				data.toString().let {
					getView()?.setPhoto(it, null)
				}
			}
		}
	}

	override fun onPublicToggled(checked: Boolean) {
		public = checked
	}

	private fun updateRoute(id: Long): Job {
		return GlobalScope.launch(Dispatchers.Main + job) {
			showProgress(true)
			// Privacy is sent as the string "public" or "private", the same value loadData
			// compares against.
			api.updateRoute(id, name, description, if (public) "public" else "private")
			// The view is told and closed only after both the update and the optional upload have
			// run.
			maybeUploadPhoto(photoUri, id)
			showProgress(false)
			getView()?.let {
				it.broadcastItemChanged(id)
				it.broadcastRefreshRoutes()
				it.exit()
			}
		}
	}

	private fun createRoute(): Job {
		return GlobalScope.launch(Dispatchers.Main + job) {
			showProgress(true)
			log("Creating a route")
			val newRoute = api.createRoute(name, description, if (public) "public" else "private")
			if (newRoute != null) {
				// The created route is fetched again by id; if either call returns null, nothing
				// is broadcast and the screen stays open.
				val route = api.getRoute(newRoute.id)
				if (route != null) {
					route.let {
						maybeUploadPhoto(photoUri, it.id)
						showProgress(false)
						getView()?.broadcastItemAdded(it.id)
						// The view is asked to open the new route for editing before this screen
						// exits.
						getView()?.editRoute(it.id)
						getView()?.exit()
					}
				}
			}
			// A failed create or fetch ends here with the progress still shown, so it is hidden.
			if (isLoading) showProgress(false)
		}
	}

	private suspend fun maybeUploadPhoto(uri: Uri?, destinationId: Long) {
		// A null uri skips the upload; otherwise the bytes are resized, get exif written from the
		// Uri, and are sent as a "route" photo, with an empty file name if the view gives none.
		uri?.let { u ->

			val byteArr = io.getResizedByteArrayFromUriAsync(u)
			log("byteArraySize: ${byteArr.size}")
			log("path: ${u.path}")
			log("encoded path: ${u.encodedPath}")
			val withExif = FileUtil().writeExif(byteArr, u, context)
			log("byteArraySize: ${withExif.size}")

			api.uploadPhoto(
				"route",
				destinationId.toInt(),
				withExif,
				fileName = getView()?.getFileName(u) ?: ""
			)
		}
	}

	private fun loadData(id: Long): Job {
		return GlobalScope.launch(Dispatchers.Main + job) {
			val r = api.getRoute(id)
			if (r != null) {
				name = r.name ?: ""
				description = r.description ?: ""
				// Any privacy other than "public", including null, loads as private.
				public = r.privacy == "public"

				getView()?.setName(r.name)
				getView()?.setDescription(description)
				getView()?.setPublicToggle(public)
				getView()?.showDelete()
				// Stored only after the form is filled, so a failed fetch leaves the screen in
				// create mode.
				route = r
			}
		}
	}

	override fun onDelete() {
		getView()?.showDeletePrompt()
	}

	override fun onDeleteConfirm(): Job {
		return GlobalScope.launch(Dispatchers.Main + job) {
			// With no loaded route nothing is deleted, but the screen still exits.
			route?.let {
				api.deleteRoute(it.id)
				getView()?.broadcastItemDeleted(it.id)
			}
			getView()?.exit()
		}
	}

}
