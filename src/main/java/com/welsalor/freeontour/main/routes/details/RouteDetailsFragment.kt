/*
 * Shows one route's details in a collapsing app bar over a tabbed pager, with this fragment as the
 * view half of an MVP pair. The injected presenter decides what to show and calls back into the
 * view methods here, while button clicks and bottom-sheet choices are passed to the presenter.
 * Other screens reach this fragment through local broadcasts: they are registered in onViewCreated
 * and unregistered in onDestroyView. The pager adapter is built lazily by the first showContent
 * call, and the tab, map and waypoint helpers below depend on it already existing.
 */
package com.welsalor.freeontour.main.routes.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.logError
import com.welsalor.freeontour.extensions.openMaps
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.share
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.input.PopupEditTextFragment
import com.welsalor.freeontour.main.input.PopupEditTextMvp
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.routes.add.RouteAddFragment
import com.welsalor.freeontour.main.routes.details.edit.RouteEditFragment
import com.welsalor.freeontour.main.routes.details.map.RouteMapFragment
import com.welsalor.freeontour.main.routes.details.map.RouteMapPresenter
import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheet
import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheetInterface
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheetInterface
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddFragment
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.views.CustomAppBarLayoutBehavior
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.fragment_route_details.*
import org.koin.android.ext.android.inject
import timber.log.Timber
import kotlin.math.abs

/**
 * Besides being the MVP view, it serves as the app-bar offset listener and as the callback target
 * for the waypoint menu, the more menu, the popup text editor and the map's waypoint interface.
 */
class RouteDetailsFragment : BaseNetworkFragment(), RouteDetailsMvp.View,
        AppBarLayout.OnOffsetChangedListener,
        WaypointMenuBottomSheetInterface,
        MoreMenuBottomSheetInterface,
        PopupEditTextMvp.PopupEditText,
        RouteMapPresenter.WaypointInterface {

    override val presenter: RouteDetailsMvp.Presenter by inject()

    private lateinit var pagerAdapter: RouteDetailsPager

    /**
     * Re-reads the route when any screen broadcasts action_update_route. If the intent is null,
     * the presenter receives nulls. A missing route id extra arrives as 0.
     */
    private val receiver = broadcastReceiver { _, intent ->
        presenter.updateRoute(
                intent?.getLongExtra("bundle_route_id", 0L),
                intent?.getStringExtra("bundle_route_hashed_route_id"),
                intent?.getStringExtra("bundle_route_share_token")
        )
    }

    /**
     * Entering edit mode collapses the app bar but leaves it scrollable; see scrollAnimate.
     */
    private val editMode = broadcastReceiver { _, _ ->
        scrollAnimate()
    }

    private val normalMode = broadcastReceiver { _, _ ->
        scroll()
    }

    private val updateLanguage = broadcastReceiver { _, intent ->
        presenter.updateTitle(intent?.getStringExtra("bundle_language"))
    }

    private val receiverComment = broadcastReceiver { _, intent ->
        presenter.onCommentCountChanged(
                intent?.getStringExtra("bundle_type"),
                intent?.getLongExtra("bundle_id", 0L),
                intent?.getIntExtra("bundle_count", 0)
        )
    }

    /**
     * Fires when a route of this user is deleted. broadcastItemRemoved sends the same action, so a
     * deletion started here also closes this screen.
     */
    private val receiverMine = broadcastReceiver { _, _ ->
        exit()
    }

    /**
     * Without a fragment manager nothing is sent. A missing extra or a null intent counts as not
     * sending to a car.
     */
    private val receiverShare = broadcastReceiver { _, intent ->
        fragmentManager?.let {
            presenter.onSendToCar(it, intent?.getBooleanExtra("bundle_share_car", false) ?: false)
        }
    }

    // region LifeCycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setupToolbar(homeAsUp = true)

        // Like, favorite and more require a signed-in user and otherwise open the onboarding
        // carousel. Share and edit below skip that check.
        button_like?.setOnClickListener {
            if (presenter.isAuthorised())
                presenter.onLikeToggle()
            else
                showOnboardingCarousel()
        }
        button_favorite?.setOnClickListener {
            if (presenter.isAuthorised())
                presenter.onFavoriteToggle()
            else
                showOnboardingCarousel()
        }
        button_more?.setOnClickListener {
            if (presenter.isAuthorised())
                openBottomSheetMenu()
            else
                showOnboardingCarousel()
        }
        button_share.setOnClickListener { presenter.onShare() }
        button_route_edit.setOnClickListener { presenter.onEdit() }
        // Maps collapse progress to alpha. For example, an offset of -150 with a scroll range of
        // 300 gives -0.5, so the blur shows at 0.5 and the title and edit button at 0.5. When
        // fully collapsed (offset equals minus the range), the blur is fully shown and the title
        // is hidden.
        app_bar?.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (app_bar == null) {
                return@addOnOffsetChangedListener
            }
            // Fade the blurred image in and the title and edit button out while collapsing
            val offset = verticalOffset.toFloat() / app_bar.totalScrollRange
            image_toolbar_blur.alpha = abs(offset)
            text_toolbar.alpha = 1 - abs(offset)
            button_route_edit.alpha = 1 - abs(offset)
        }

        // Each registration here is paired with an unregister in onDestroyView. Adding a receiver
        // means adding it in both places.
        context?.register(receiver, "action_update_route")
        context?.register(receiverComment, "action_comment_added")
        context?.register(receiverMine, "action_delete_route_mine")
        context?.register(receiverShare, "action_share_route")
        context?.register(normalMode, "action_trigger_normal_mode")
        context?.register(editMode, "action_trigger_edit_mode")
        context?.register(updateLanguage, "action_update_language")

        // Attached last so that clicks and receivers are wired before the presenter starts pushing
        // state.
        presenter.onAttach(this)
    }

    /**
     * On a horizontal tablet, every enable is immediately undone, so swipe refresh stays off
     * there.
     */
    override fun enableSwipeRefresh() {
        super.enableSwipeRefresh()
        if(resources.getBoolean(R.bool.is_tablet_horizontal))
            disableSwipeRefresh()
    }

    override fun onStart() {
        super.onStart()

        // The offset listener is attached only between onStart and onStop, so swipe-refresh
        // toggling stops while the fragment is not visible.
        app_bar.addOnOffsetChangedListener(this)
    }

    override fun onStop() {
        super.onStop()

        app_bar.removeOnOffsetChangedListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        context?.unregister(receiver)
        context?.unregister(receiverComment)
        context?.unregister(receiverMine)
        context?.unregister(receiverShare)
        context?.unregister(normalMode)
        context?.unregister(editMode)
        context?.unregister(updateLanguage)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Swipe refresh is allowed only while the app bar is fully expanded (offset 0). Any
        // collapse disables it, so the refresh gesture does not fight the app-bar scroll.
        if (verticalOffset == 0)
            enableSwipeRefresh()
        else
            disableSwipeRefresh()
    }

    // endregion

    // region MVP

    override val routeId: Long
        get() = arguments?.getLong("bundle_route_id") ?: -1
    override val hashedRouteId: String
        get() = arguments?.getString("bundle_route_hashed_route_id") ?: ""
    override val shareToken: String
        get() = arguments?.getString("bundle_route_share_token") ?: ""
    override val commentId: Long
        get() = arguments?.getLong("bundle_comment_id") ?: -1

    override fun showProgress(show: Boolean) {
        progress_route?.show(show)
    }

    override fun setPhoto(resId: Int) {
        // A local resource is centered unscaled rather than cropped; a load failure falls back to
        // the avatar placeholder.
        image_toolbar.scaleType = ImageView.ScaleType.CENTER_INSIDE
        GlideApp.with(this)
                .load(resId)
                .error(R.drawable.ic_avatar_placeholder)
                .into(image_toolbar)
    }

    override fun setPhoto(url: GlideUrl?) {
        if (image_toolbar != null && url != null) {
            image_toolbar?.scaleType = ImageView.ScaleType.CENTER_CROP
            // The same URL is loaded twice: sharp into the header and blurred with radius 25 into
            // the overlay that fades in as the bar collapses.
            GlideApp.with(this)
                    .load(url)
                    .into(image_toolbar)
            GlideApp.with(this)
                    .load(url)
                    .transform(BlurTransformation(25))
                    .into(image_toolbar_blur)
        } else if (image_toolbar != null) {
            // With no URL, only the header gets the logo placeholder. The blurred overlay keeps
            // whatever it showed before.
            image_toolbar.scaleType = ImageView.ScaleType.CENTER_INSIDE
            GlideApp.with(this)
                    .load(R.drawable.ic_logo_placeholder)
                    .into(image_toolbar)
        }
    }

    override fun setLiked(count: String, drawableId: Int) {
        button_like?.text = count
        button_like?.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
    }

    override fun setFavorited(drawableId: Int) {
        button_favorite?.setImageResource(drawableId)
    }

    override fun setTitle(title: String?) {
        text_toolbar?.text = title
    }

    override fun showEditButton(show: Boolean) {
        button_route_edit?.show(show)
    }

    override fun showContent(routeId: Long, hashedRouteId: String?, shareToken: String?, commentCount: Long, userOwnsRoute: Boolean) {
        // Later calls only refresh the existing pager, re-bind the tabs and update the badge. The
        // route, ownership and trigger-edit values passed on these calls are ignored, because the
        // adapter keeps those it was built with.
        if (::pagerAdapter.isInitialized) {
            pagerAdapter.notifyDataSetChanged()
            route_details_tabs?.setupWithViewPager(route_details_pager)
            setCommentCount(commentCount.toInt())
            return
        }

        // Assumes arguments were set. A missing flag means the pager does not open in edit mode.
        val triggerEdit = arguments!!.getBoolean("bundle_route_trigger_edit", false)
        pagerAdapter = RouteDetailsPager(childFragmentManager, routeId, hashedRouteId, shareToken, commentCount, userOwnsRoute, triggerEdit, presenter, context)
        if (userOwnsRoute)
            button_route_edit.visibility = View.VISIBLE
        route_details_pager?.adapter = pagerAdapter
        route_details_tabs?.setupWithViewPager(route_details_pager)
        setCommentCount(commentCount.toInt())
        route_details_tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Tapping the tab that is already selected collapses the header with animation.
                app_bar.setExpanded(false, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Finds the tab's index by matching page titles against the tab text. If several
                // pages share a title, the presenter is told about each of them.
                val count = pagerAdapter.count
                for (i in 0 until count)
                    if (pagerAdapter.getPageTitle(i) == tab?.text)
                        presenter.onTabSelected(i)
                // The first tab keeps the header expandable. Any later tab collapses and locks it;
                // a null tab counts as position 0.
                if ((tab?.position ?: 0) > 0) {
                    noScroll()
                } else {
                    scroll()
                }
            }
        })

        // The map is shown beside the pager only in the horizontal tablet layout. If that layout's
        // container is missing, the error is logged and the screen continues without the side map.
        if (presenter.isHorizontalTablet()) {
            try {
                pagerAdapter.setMapFragment(RouteMapFragment()
                        .addToBundle("bundle_route_id", routeId)
                        .addToBundle("bundle_route_hashed_route_id", hashedRouteId)
                        .addToBundle("bundle_route_share_token", shareToken))
                childFragmentManager
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(com.welsalor.freeontour_v2.R.id.map_container, pagerAdapter.getMapFragment(), "WaypointMapFragment")
                        .commitAllowingStateLoss()
            } catch (e: Exception) {
                Timber.e("Could not find view map_container, fragment_route_details.xml is loaded instead of sw600dp-land/fragment_route_details.xml")
            }
        }
    }

    /**
     * Collapses the header and tells the custom behavior to stop scrolling it, so the app bar
     * stays collapsed.
     */
    fun noScroll() {
        app_bar.setExpanded(false, true)
        ((app_bar.layoutParams as CoordinatorLayout.LayoutParams).behavior as CustomAppBarLayoutBehavior).shouldScroll = false
    }

    /**
     * Opposite of noScroll: expands the header and restores scrolling.
     */
    fun scroll() {
        app_bar.setExpanded(true, true)
        ((app_bar.layoutParams as CoordinatorLayout.LayoutParams).behavior as CustomAppBarLayoutBehavior).shouldScroll = true
    }

    /**
     * Collapses like noScroll but keeps scrolling enabled, so the user can still drag the header
     * open.
     */
    private fun scrollAnimate() {
        app_bar.setExpanded(false, true)
        ((app_bar.layoutParams as CoordinatorLayout.LayoutParams).behavior as CustomAppBarLayoutBehavior).shouldScroll = true
    }

    override fun shareRoute(url: String, showSendToCar: Boolean) {
        activity?.share(url, showSendToCar)
    }

    // endregion

    // region OWN ROUTE

    override fun copyRoute() {
        // Progress is shown before the presenter starts the copy; hiding it is left to the
        // presenter through showProgress.
        showProgress(true)
        presenter.copyRoute()
    }

    override fun deleteRoute() {
        presenter.deleteRoute()
    }

    override fun refreshRoutesAndFinish() {
        context?.broadcast("action_refresh_routes")
        activity?.finish()
    }

    override fun launchRouteDetails(routeId: Long) {
        // The list is refreshed and the current activity is finished before the details of the
        // given route open in a new activity.
        refreshRoutesAndFinish()

        val intent = Intent(activity, RouteDetailsActivity::class.java)
        intent.putExtra("bundle_route_id", routeId)
        startActivityForResult(intent, Activity.RESULT_OK)
    }

    // endregion

    // region BOTTOM SHEET MENU

    private fun openBottomSheetMenu() {
        // The sheet is told whether the route is the user's own, so it can show owner-only
        // actions.
        val bottomSheet = MoreMenuBottomSheet().addToBundle("bundle_is_own_route", presenter.isOwnRoute())
        fragmentManager?.let { bottomSheet.show(it, bottomSheet.tag) }
    }

    // endregion

    // region COMMENTS

    override fun setCommentCount(count: Int) {
        // The comments tab index shifts with the presenter's tablet offset. For example, an offset
        // of 0 badges tab 2, and an offset of 1 badges tab 1.
        route_details_tabs?.setBadge(2 - presenter.tabletHorizontalOffset(), count)
    }

    // endregion

    // region WAYPOINTS

    override fun broadcastWaypointsAdded() {
        context?.broadcast("action_update_waypoints")
    }

    override fun broadcastRouteChanged(routeId: Long, hashedRouteId: String?, shareToken: String?) {
        // Every registered receiver of this action, including this fragment's own, reloads the
        // route with these ids.
        context?.broadcast("action_update_route") {
            putExtra("bundle_route_id", routeId)
            putExtra("bundle_route_hashed_route_id", hashedRouteId)
            putExtra("bundle_route_share_token", shareToken)
        }
    }

    override fun editRoute(routeId: Long) {
        RouteAddFragment()
                .addToBundle("bundle_route_id", routeId)
                .show(childFragmentManager, null)
    }

    override fun showSendToCarNotify(message: String) {
        // The popup update is run on the UI thread whichever thread calls it, and it is dropped if
        // the fragment has no activity.
        activity?.runOnUiThread {
            RouteDetailsPager.showSendToCarSuccess(context, view, message)
        }
    }

    override fun showSendToCarError(message: String) {
        activity?.runOnUiThread {
            RouteDetailsPager.showSendToCarFailure(context, view, message)
        }
    }

    override fun closeSendToCar() {
        activity?.runOnUiThread {
            RouteDetailsPager.hideSendToCarPopup()
        }
    }

    override fun toCommentTab() {
        // Uses the same index rule as setCommentCount, so the badge and the navigation stay on the
        // same tab.
        route_details_pager.currentItem = 2 - presenter.tabletHorizontalOffset()
    }

    override fun toRouteTab() {
        route_details_pager.currentItem = 1
    }

    fun toWaypointsTab() {
        route_details_pager.currentItem = 0
    }

    override fun toWaypoint(position: Int) {
        // Depends on showContent having created pagerAdapter. A missing or different map fragment
        // is only logged.
        val fragment = pagerAdapter.getMapFragment()
        if (fragment is RouteMapFragment)
            fragment.toWaypoint(position)
        else
            logError("MapFragment is not a WaypointMapFragment")
    }

    fun openWaypoint(position: Int) {
        presenter.openWaypoint(position)
    }

    override fun openWaypointAdd(waypoint: ApiWaypoint?) {
        // Silently does nothing unless the waypoints page is a RouteEditFragment.
        val fragment = pagerAdapter.getWaypointsFragment()
        if (fragment is RouteEditFragment)
            fragment.insertHere(waypoint)
    }

    fun openWaypoint(waypoint: ApiWaypoint?) {
        val fragment = pagerAdapter.getMapFragment()
        if (fragment is RouteMapFragment)
            // A null waypoint returns early without moving the map.
            fragment.toWaypoint(waypoint ?: return)
    }

    override fun showUpdatedRouteSnackbar() {
        // Shown on the coordinator so the snackbar works with the collapsing layout.
        Snackbar.make(coordinator, R.string.waypoint_updated, Snackbar.LENGTH_SHORT).show()
    }

    // endregion

    // region Bottom sheet

    override fun openInMap(waypoint: ApiWaypoint?) {
        presenter.openInMap(waypoint)
    }

    override fun openCamping(waypoint: ApiWaypoint?) {
        presenter.openCamping(waypoint)
    }

    override fun openPitch(waypoint: ApiWaypoint?) {
        presenter.openPitch(waypoint)
    }
    override fun openPartner(waypoint: ApiWaypoint?) {
        presenter.openPartner(waypoint)
    }

    override fun sendToCar(waypoint: ApiWaypoint?) {
        // Nothing is sent when the fragment has no fragment manager.
        fragmentManager?.let { presenter.sendToCar(it, waypoint) }
    }

    override fun openEdit(waypoint: ApiWaypoint?) {
        presenter.openEdit(waypoint)
    }

    override fun deleteWaypoint(waypoint: ApiWaypoint?) {
        presenter.deleteWaypoint(waypoint)
    }

    override fun openPlaceDetails(id: Long, isCamping: Boolean) {
        val intent = Intent(activity, CampingDetailsActivity::class.java)
        intent.putExtra("bundle_camping_pitch_id", id)
        intent.putExtra("bundle_is_camping", isCamping)
        startActivityForResult(intent, Activity.RESULT_OK)
    }

    override fun openPartnerDetails(id: Long, online: Boolean) {
        val intent = Intent(activity, PartnerActivity::class.java)
        intent.putExtra("bundle_partner_id", id)
        intent.putExtra("bundle_partner_online", online)
        startActivityForResult(intent, Activity.RESULT_OK)
    }

    override fun openMaps(lat: Double, lon: Double, name: String?) {
        activity?.openMaps(lat, lon, name.orEmpty())
    }

    override fun showEditWaypoint(routeId: Long, routePolyline: String, waypoint: ApiWaypoint) {
        // Missing coordinates are passed as 0.0 so that the bundle always holds numeric values.
        WaypointAddFragment()
                .addToBundle("bundle_waypoint_id", waypoint.id)
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_route_polyline", routePolyline)
                .addToBundle("bundle_route_latitude", waypoint.geoLat ?: 0.0)
                .addToBundle("bundle_route_longitude", waypoint.geoLong ?: 0.0)
                .show(childFragmentManager, null)
    }

    // endregion

    override fun scrollTo(waypoint: ApiWaypoint?) {
        // The list tab is shown first, then the header is collapsed so that the target row is not
        // hidden under it.
        toWaypointsTab()
        val fragment = pagerAdapter.getWaypointsFragment()
        if (fragment is RouteEditFragment) {
            app_bar.setExpanded(false, true)
            fragment.scrollToItem(waypoint)
        } else
            logError("MapFragment is not a RouteEditFragment")
    }

    override fun broadcastItemRemoved() {
        // This fragment also listens for this action and closes the screen, as do any other
        // registered screens.
        context?.broadcast("action_delete_route_mine")
    }

    override fun onPopupAttach(fragment: PopupEditTextFragment) {
        // The shared popup is set up with comment texts before it is placed in the description
        // container.
        fragment
                .addToBundle("bundle_popup_title", resources.getString(R.string.dialog_popup_comment_title))
                .addToBundle("bundle_popup_hint", resources.getString(R.string.hint_comment))
                .addToBundle("bundle_popup_confirm", resources.getString(R.string.dialog_popup_comment_confirm))
        addFragment(R.id.edit_add_waypoint_description_popup, fragment, PopupEditTextFragment.TAG, true)
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }

}
