/*
 * Drives the route details screen. On attach it loads the route by hashed id and share token, or
 * by numeric id, and renders title, photo, like, favourite and edit state into the view. It also
 * subscribes to a Pusher channel for the route, whose events trigger a throttled reload. Most user
 * actions (like, favourite, share, copy, delete, waypoint changes) run as coroutines on the main
 * dispatcher tied to job, so onDetach cancels them along with the socket binding. The route,
 * ownership flag and user id are state rewritten by loads and read by the render and action
 * methods.
 */
package com.welsalor.freeontour.main.routes.details

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheet
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SocketManager
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.routesender.RouteListener
import com.welsalor.freeontour.routeserver.protos.RouteProtos
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.google.gson.Gson
import com.pusher.client.channel.Channel
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener

import java.util.Date

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

class RouteDetailsPresenter(
    private val preferences: Preferences,
    private val api: ApiManager,
    private val apiProfile: ApiProfileManager,
    private val context: Context,
    internal val routeClient: RouteClient,
    private val formatter: Formatter,
    private val socketManager: SocketManager,
    private val gson: Gson,
    private val firebaseLogging: FirebaseLogging,
    private val device: Device
) : AbsBaseNetworkPresenter<RouteDetailsMvp.View>(), RouteDetailsMvp.Presenter {

    /**
     * The route last loaded or received; it stays null until the first load finishes, and most
     * actions return early while it is null.
     */
    internal var route: ApiRoute? = null
    /**
     * Refreshed from routeClient.isAvailable() after each successful load and on share.
     */
    internal var canSendToCar = false
    private var contentShown = false
    /**
     * True when the loaded route's userId equals userId; it selects the own or other analytics
     * event names.
     */
    private var mine = false
    /**
     * Reset to 0 at each load and filled from the profile only when authorised.
     */
    private var userId: Long = 0

    /**
     * Parent of the coroutines launched with Dispatchers.Main + job; cancelled in onDetach.
     */
    internal val job: CompletableJob = Job()
    /**
     * Time of the last accepted socket event or successful load; socket events within 10 seconds
     * of it are ignored.
     */
    private var lastUpdate = Date()
    private var socketChannel: Channel? = null
    private var socketListener: SubscriptionEventListener? = null
    /**
     * One listener is shared by all sends. Failure and success show messages from string
     * resources, and a success response closes the send-to-car UI.
     */
    private var routeListener = object : RouteListener {
        override fun onFailure() {
            view?.showSendToCarError(context.getString(R.string.error_send_to_car))
        }

        override fun onSuccess() {
            view?.showSendToCarNotify(context.getString(R.string.title_sending_to_navigationsystem))
        }

        override fun onSuccessResponseReceived() {
            view?.closeSendToCar()
        }
    }

    override fun onAttach(view: RouteDetailsMvp.View) {
        super.onAttach(view)
        val routeId = view.routeId
        val hashedRouteId = view.hashedRouteId
        val shareToken = view.shareToken
        // Loading needs either a non-negative id or both a hashed id and a share token. For
        // example, id -1 with a hash but no token exits at once.
        if (routeId < 0L && (hashedRouteId.isNullOrEmpty() || shareToken.isNullOrEmpty())) {
            view.exit()
        } else {
            loadData(routeId, hashedRouteId, shareToken, false)
        }
        openSocket(routeId)
    }

    private fun openSocket(routeId: Long) {
        // Disconnecting first drops any earlier connection before connecting again.
        socketManager.pusher.disconnect()
        socketManager.pusher.connect()

        // Reuses a channel already subscribed under routes.<id>, for example routes.42, and
        // subscribes only if none exists.
        var channel = socketManager.pusher.getChannel("routes.$routeId")
        if (channel == null) channel = socketManager.pusher.subscribe("routes.$routeId")

        // The doubled backslash yields one backslash in the event name. Both events trigger the
        // same throttled reload. A listener bound on an earlier attach is unbound first.
        unbindSocket()
        val listener = SubscriptionEventListener { event -> handleEventIfWaitTimeOver(event, routeId) }
        channel!!.bind("Freeontour\\Events\\RouteDistanceDurationCalculated", listener)
        channel.bind("Freeontour\\Events\\RouteExtendedPolylineCalculated", listener)
        socketChannel = channel
        socketListener = listener
    }

    // Socket events reload the route at most once every 10 seconds
    private fun handleEventIfWaitTimeOver(event: PusherEvent, routeId: Long) {
        // Example: with lastUpdate at t, an event at t+9.9 s is dropped, while one at t+10 s is
        // handled and moves lastUpdate to that moment.
        val current = Date()
        if (current.time - lastUpdate.time >= 10000) {
            // The payload is read as a JSON object with a route member. That object is rendered at
            // once, and then the route is fetched again by id only, without hash or token.
            val data = JSONObject(event.data)
            val routeObject = data.getJSONObject("route")

            receivedNewRoute(routeObject.toString())

            loadData(routeId, null, null, false)

            lastUpdate = Date()
        }
    }

    override fun refresh() {
        // Uses the ids the view currently reports, so it reloads the route the screen was opened
        // with.
        val routeId = view?.routeId
        val hashedRouteId = view?.hashedRouteId
        loadData(routeId, hashedRouteId, view?.shareToken, false)
    }

    override fun onLikeToggle() = GlobalScope.launch(Dispatchers.Main + job) {
        // With no route loaded the toggle does nothing. Otherwise both icons are redrawn from the
        // route afterwards, and the change is broadcast with the view's hashed id and token.
        if (route == null) return@launch
        route?.toggleLike(api, view?.shareToken)
        setLiked()
        setFavorited()
        view?.broadcastRouteChanged(route!!.id, view?.hashedRouteId, view?.shareToken)
    }

    override fun onFavoriteToggle() = GlobalScope.launch(Dispatchers.Main + job) {
        if (route == null) return@launch
        route?.toggleFavorite(api, view?.shareToken)
        setLiked()
        setFavorited()
        view?.broadcastRouteChanged(route!!.id, view?.hashedRouteId, view?.shareToken)
    }

    override fun onShare() = GlobalScope.launch(Dispatchers.Main + job) {
        // Only a route with a share URL can be shared. The URL goes to shareRoute as its title
        // argument, along with the current send-to-car availability.
        val url = route?.shareUrl
        url?.let {
            GlobalScope.launch(Dispatchers.Main + job) {
                canSendToCar = routeClient.isAvailable()
                view?.shareRoute(it, canSendToCar)
            }
        }

    }

    override fun onEdit() {
        val route = route ?: return
        view?.editRoute(route.id)
    }

    override fun updateRoute(routeId: Long?, hashedRouteId: String?, shareToken: String?) = GlobalScope.launch(Dispatchers.Main + job) {
        // A hashed id, a share token and a non-null id are all required, or nothing happens; a
        // failed lookup exits the screen.
        if (hashedRouteId.isNullOrEmpty()) return@launch
        if (shareToken.isNullOrEmpty() || routeId == null) return@launch

        val newRoute = when {
            !hashedRouteId.isNullOrEmpty() && !shareToken.isNullOrEmpty() -> {
                loadByHash(hashedRouteId, shareToken)
            }
            else -> {
                val pass: String? = if (shareToken.isNullOrEmpty()) preferences.getString(routeId.toString()) else null
                loadById(routeId, pass)
            }
        }

        if (newRoute == null) {
            view?.exit()
        } else {
            route = newRoute
            displayData()
        }
    }

    override fun onSendToCar(fragmentManager: FragmentManager, shouldShare: Boolean) {
        // A false flag returns before anything is logged or sent.
        if (!shouldShare) return

        firebaseLogging.logEvent("send2car_route_all", Bundle())

        val builder = RouteProtos.Route.newBuilder().setName(route?.name.orEmpty())
        var currentDay: String? = null
        // Day waypoints are not sent but set the day label for the waypoints after them. Example:
        // [day "A", P(48.1, 11.5), via V, day "B", Q with valid coordinates] sends P with day A
        // and Q with day B, and V is skipped. A waypoint is also skipped when either coordinate is
        // null or exactly 0.0, or when its name is null.
        route?.waypoints?.forEach { waypoint ->
            when {
                waypoint.type == "day" -> currentDay = waypoint.name
                waypoint.geoLat != null && waypoint.geoLat != 0.0 && waypoint.geoLong != null && waypoint.geoLong != 0.0 && waypoint.name != null && waypoint.type != "via" -> {
                    val waypointBuilder = RouteProtos.Waypoint.newBuilder()
                    currentDay?.let { waypointBuilder.setDay(it) }
                    if (waypoint.address != null) waypointBuilder.setAddress(waypoint.address)
                    waypointBuilder.setLatitude(waypoint.geoLat!!)
                    waypointBuilder.setLongitude(waypoint.geoLong!!)
                    waypointBuilder.setName(waypoint.name)
                    if (waypoint.type != null) waypointBuilder.setType(waypoint.type)
                    builder.addWaypoints(waypointBuilder)
                }
            }
        }
        val routeProto = builder.build()

        // A remembered device gets the route directly. Without one, a bottom sheet is added with
        // commitAllowingStateLoss, so the commit does not throw after the activity state is saved.
        val device = routeClient.getSavedDeviceIfAvailable()
        if (device != null) {
            GlobalScope.launch(Dispatchers.Main) {
                routeClient.sendRouteToDevice(device, routeProto, routeListener)
            }
        } else {
            val modalSheet = SendToCarBottomSheet(routeProto, routeListener)
            val ft = fragmentManager.beginTransaction()
            ft.add(modalSheet, modalSheet.tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun openWaypoint(position: Int) {
        view?.toRouteTab()
        view?.toWaypoint(position)
    }

    private fun receivedNewRoute(routeString: String) = GlobalScope.launch(Dispatchers.Main + job) {
        // Parses the socket payload with Gson. Content is shown without hash or token, and
        // ownership compares the route's user id with the stored profile's id.
        route = gson.fromJson(routeString, ApiRoute::class.java)
        val newRoute = route ?: return@launch
        displayData()

        view?.showContent(newRoute.id, null, null, newRoute.commentsCount, newRoute.user?.id == apiProfile.getUser()?.id)
    }

    private fun loadData(routeId: Long?, hashedRouteId: String?, shareToken: String?, showSnackbar: Boolean) = GlobalScope.launch(Dispatchers.Main + job) {
        // Reset before every load so that a sign-out between loads clears ownership.
        userId = 0
        if(isAuthorised()) {
            userId = apiProfile.getUser()?.id?.toLong() ?: 0
        }

        showProgress(true)

        // Hash plus token takes priority over the numeric id. A load by id without a token uses
        // the token stored under the id string by loadByHash: after loadByHash for route 42 with
        // token T, a later load of 42 sends T.
        val newRoute = when {
            !hashedRouteId.isNullOrEmpty() && !shareToken.isNullOrEmpty() -> {
                loadByHash(hashedRouteId, shareToken)
            }
            routeId != null -> {
                val pass: String? = if (shareToken.isNullOrEmpty()) preferences.getString(routeId.toString()) else null
                loadById(routeId, pass)
            }
            else -> null
        }
        // On success, the route, ownership flag, view, broadcasts and analytics are updated in
        // this order, and lastUpdate is reset, which also holds off socket reloads for 10 seconds.
        // A null result exits the screen.
        if (newRoute != null) {
            this@RouteDetailsPresenter.route = newRoute
            mine = newRoute.userId == userId
            displayData()
            showContent(hashedRouteId, shareToken, newRoute.userId == userId)
            view?.broadcastWaypointsAdded()
            view?.broadcastRouteChanged(newRoute.id, hashedRouteId, shareToken)
            showProgress(false)

            if (showSnackbar) {
                showSnackbar()
            }

            canSendToCar = routeClient.isAvailable()

            val bundle = Bundle()
            bundle.putString("object_id", newRoute.id.toString())

            firebaseLogging.logEvent("routes", if (mine) "view_own" else "view", bundle)

            lastUpdate = Date()
        } else {
            view?.exit()
        }
    }

    private fun showContent(hashedRouteId: String?, shareToken: String?, own: Boolean) {
        val route = route ?: return
        view?.showContent(route.id, hashedRouteId, shareToken, route.commentsCount, own)

        // Any comment id other than -1 opens the comments tab right after the content is shown.
        if(view?.commentId != -1L){
                view?.toCommentTab()
        }

        contentShown = true
    }

    private fun showSnackbar() {
        view?.showUpdatedRouteSnackbar()
    }

    suspend fun loadById(routeId: Long, shareToken: String?): ApiRoute? {
        return api.getRoute(
            routeId, shareToken
        )
    }

    suspend fun loadByHash(hashedRouteId: String?, shareToken: String?): ApiRoute? {
        // A successful hash lookup stores the token under the route id for later loads by id.
        val route = api.getRouteByHash(hashedRouteId, shareToken)
        route?.also {
            shareToken?.let { token -> preferences.set("${it.id}", token) }
        }

        return route
    }

    private fun displayData() {
        val route = route ?: return
        setLiked()
        setFavorited()

        // Uses the formatter's URL only when a large photo URL exists; otherwise it shows the
        // placeholder drawable.
        route.photo?.urls?.large
            ?.let { view?.setPhoto(formatter.getRouteUrl(route, false)) }
            ?: view?.setPhoto(R.drawable.ic_logo_placeholder)

        val translation =
            route.getCurrentTranslation(preferences.getLanguage())
        val primaryTranslation =
            route.primaryLanguage?.let { route.getCurrentTranslation(it) }
        // The title falls back from the app language's translation to the primary language's
        // translation, then to the route name.
        view?.setTitle(translation?.name ?: primaryTranslation?.name ?: route.name)

        // The edit button is shown only when the route's userId equals the current userId.
        view?.showEditButton(route.userId == userId)
    }

    override fun updateTitle(language: String?) {
        // Same fallback as displayData, but with the given language; a null language skips the
        // first step.
        val translation = language?.let { route?.getCurrentTranslation(it) }
        val primaryTranslation = route?.primaryLanguage?.let { route?.getCurrentTranslation(it) }
        view?.setTitle(translation?.name ?: primaryTranslation?.name ?: route?.name)
    }

    private fun setLiked() {
        val route = route
        // A red heart appears only for a loaded, liked route; otherwise the outline is shown.
        val likeIconResId = when {
            route != null && route.liked -> R.drawable.ic_heart_red
            else -> R.drawable.ic_heart_outline_white
        }
        view?.setLiked("${route?.likeCount}", likeIconResId)
    }

    private fun setFavorited() {
        val route = route
        val favoriteIconResId = when {
            route != null && route.favorited -> R.drawable.ic_star_yellow
            else -> R.drawable.ic_star_outline_white
        }
        view?.setFavorited(favoriteIconResId)
    }

    override fun onCommentCountChanged(type: String?, id: Long?, count: Int?) =
        GlobalScope.launch(Dispatchers.Main + job) {
            // Only the count is used, and a null count shows 0.
            view?.setCommentCount(count ?: 0)

            Unit
        }

    override fun openInMap(waypoint: ApiWaypoint?) {
        waypoint ?: return
        // Missing coordinates are passed as 0.0.
        view?.openMaps(
            waypoint.geoLat ?: 0.0,
            waypoint.geoLong ?: 0.0,
            waypoint.name
        )
    }

    override fun openCamping(waypoint: ApiWaypoint?) {
        // A missing waypoint or objectId is passed as -1; openPartner always marks the partner as
        // online.
        view?.openPlaceDetails(waypoint?.objectId ?: -1, true)
    }

    override fun openPitch(waypoint: ApiWaypoint?) {
        view?.openPlaceDetails(waypoint?.objectId ?: -1, false)
    }

    override fun openPartner(waypoint: ApiWaypoint?) {
        view?.openPartnerDetails(waypoint?.objectId ?: -1, true)
    }

    override fun sendToCar(fragmentManager: FragmentManager, waypoint: ApiWaypoint?) {
        waypoint ?: return
        firebaseLogging.logEvent("send2car_route_waypoint", Bundle())

        // With a saved device, the send is skipped without notice unless the name exists and both
        // coordinates are non-null and non-zero. Without a device, the bottom sheet receives the
        // waypoint unchecked.
        val device = routeClient.getSavedDeviceIfAvailable()
        if (device != null) {
            val name = waypoint.name ?: return
            val address = waypoint.address
            val latitude = waypoint.geoLat ?: return
            if (latitude == 0.0) return
            val longitude = waypoint.geoLong ?: return
            if (longitude == 0.0) return

            GlobalScope.launch(Dispatchers.Main) {
                routeClient.sendAddress(device, name, address, latitude, longitude, routeListener)
            }
        } else {
            SendToCarBottomSheet(waypoint, routeListener).also {
                it.show(fragmentManager, it.tag)
            }
        }
    }

    override fun openEdit(waypoint: ApiWaypoint?) {
        val route = route ?: return
        val editWaypoint = waypoint ?: return
        // The second argument receives the extended polyline, else the polyline, else an empty
        // string.
        view?.showEditWaypoint(route.id, route.extendedPolyline ?: route.polyline ?: "", editWaypoint)
    }

    override fun onDetach() {
        super.onDetach()
        // Stops every coroutine launched with job; the two send-to-car launches use
        // Dispatchers.Main alone and are not stopped.
        job.cancel()
        unbindSocket()
        socketManager.pusher.disconnect()
    }

    private fun unbindSocket() {
        // Both events share one listener, so both bindings are removed.
        socketListener?.let { listener ->
            socketChannel?.unbind("Freeontour\\Events\\RouteDistanceDurationCalculated", listener)
            socketChannel?.unbind("Freeontour\\Events\\RouteExtendedPolylineCalculated", listener)
        }
        socketChannel = null
        socketListener = null
    }

    override fun onTabSelected(index: Int) {
        val bundle = Bundle()
        bundle.putString("object_id", "${route?.id}")
        // Adds the offset so indices match the phone layout. On a horizontal tablet, index 1 is
        // comments and logs the comments event; index 0 logs nothing.
        when (index + tabletHorizontalOffset()) {
            1 -> {
                firebaseLogging.logEvent("routes", if (mine) "view_own_map" else "view_map", bundle)
            }
            2 -> {
                firebaseLogging.logEvent("routes", if (mine) "view_own_comments" else "view_comments", bundle)
            }
        }
    }

    override fun isHorizontalTablet() = device.isTabletHorizontal()

    override fun tabletHorizontalOffset(): Int {
        // Returns 1 on a horizontal tablet, which removes the map tab from the pager.
        return if (isHorizontalTablet()) 1 else 0
    }

    override fun deleteWaypoint(waypoint: ApiWaypoint?) = GlobalScope.launch(Dispatchers.Main + job) {
        val route = route ?: return@launch
        waypoint ?: return@launch

        // After the API call, the view is told through broadcastWaypointsAdded.
        api.deleteWaypoint(route.id, waypoint.id)

        view?.broadcastWaypointsAdded()
    }

    override fun isAuthorised(): Boolean {
        // Checks only that an access token key exists, not its value.
        return preferences.has("keyAccessToken")
    }

    override fun isOwnRoute(): Boolean {
        return mine
    }

    override fun deleteRoute() = GlobalScope.launch(Dispatchers.Main + job) {
        val route = route ?: return@launch
        // After the call, the screen exits through refreshRoutesAndFinish.
        api.deleteRoute(route.id)

        view?.refreshRoutesAndFinish()
    }

    override fun copyRoute() = GlobalScope.launch(Dispatchers.Main + job) {
        // Progress is hidden whether or not the copy succeeded, and the copy is opened only when
        // one is returned.
        val routeCopy = api.copyRoute(route?.id, view?.shareToken)

        view?.showProgress(false)
        routeCopy?.also {
            view?.launchRouteDetails(it.id)
        }
    }
}

private const val MIN_MILLISECONDS_BETWEEN_UPDATES: Int = 10 * 1000 // 10 seconds
