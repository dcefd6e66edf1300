/*
 * Builds the action menu for one waypoint of a route. init starts a main-thread coroutine under
 * job that fetches the route, finds the waypoint by id, stores it and its type, and shows the
 * entries allowed by the flags and the type. Each click handler hands the stored waypoint to the
 * view, which is still null if loading has not finished or failed.
 */
package com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WaypointMenuBottomSheetPresenter(private val preferences: Preferences,
		private val api: ApiManager) :
		AbsBasePresenter<WaypointMenuBottomSheetMvp.View>(),
		WaypointMenuBottomSheetMvp.Presenter {

	private var waypoint: ApiWaypoint? = null
	private var type: String? = null
	/**
	 * Parent job for the loading coroutine, so that work can be cancelled through this one object.
	 */
	private val job = Job()

	override fun init(isOwnRoute: Boolean, canSendToCar: Boolean, waypointId: Long,
			isEditMode: Boolean, routeId: Long, shareToken: String?) {
		GlobalScope.launch(Dispatchers.Main + job) {
			setData(isOwnRoute, canSendToCar, waypointId, isEditMode, routeId, shareToken)
		}
	}

	// Loads the route, finds the waypoint and shows the menu entries that fit its type and the permissions
	@Suppress("BlockingMethodInNonBlockingContext")
	private suspend fun setData(isOwnRoute: Boolean, canSendToCar: Boolean, waypointId: Long,
			isEditMode: Boolean, routeId: Long, shareToken: String?) {
		// If the route or the waypoint is missing, no entries are shown and waypoint stays null.
		val route = loadRoute(routeId, shareToken) ?: return
		val wp = route.waypoints?.firstOrNull { it.id == waypointId } ?: return

		this.waypoint = wp
		this.type = wp.type

		when {
			isOwnRoute && isEditMode -> view?.setDeleteVisible()
		}
		when {
			// A "day" waypoint never gets the edit entry, even on an own route in edit mode.
			isOwnRoute && type != "day" && isEditMode -> view?.setEditVisible()
		}
		when {
			isEditMode -> view?.setInsertHereVisible()
		}
		when {
			canSendToCar && type != "day" -> view?.setOpenInCarVisible()
		}
		// "day" hides the maps entry; any type not listed adds no place entry.
		when (type) {
			"partner" -> view?.setPartnerVisible()
			"day" -> view?.setMapsGone()
			"pitch" -> view?.setPitchVisible()
			"camping" -> view?.setCampingVisible()
		}
	}

	private suspend fun loadRoute(routeId: Long, shareToken: String?): ApiRoute? {
		return api.getRoute(routeId, shareToken)
	}

	override fun onMapClick() {
		view?.openInMap(waypoint)
	}

	override fun onPlaceClick() {
		// Other types, or a null type, do nothing.
		when (type) {
			"camping" -> view?.openCamping(waypoint)
			"pitch" -> view?.openPitch(waypoint)
			"partner" -> view?.openPartner(waypoint)
		}
	}

	override fun onCarClick() {
		view?.sendToCar(waypoint)
	}

	override fun onEditClick() {
		view?.openEdit(waypoint)
	}

	override fun onInsertClick() {
		view?.openWaypointAdd(waypoint)
	}

	override fun onDeleteClick() {
		view?.onDelete(waypoint)
	}

	override fun isAuthorised(): Boolean {
		// True only when a value is stored under "keyAccessToken".
		return preferences.has("keyAccessToken")
	}
}
