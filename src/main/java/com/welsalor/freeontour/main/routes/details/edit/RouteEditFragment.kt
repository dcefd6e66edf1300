/*
 * Shows one route's details and waypoint list and lets the owner edit them, as the View half of
 * RouteEditMvp. The injected presenter loads data and calls back into setInfo, setData, the notify
 * methods and the dialog and sheet openers, while list, menu and dialog actions are passed back to
 * presenter methods. Route identity, ownership and the edit-trigger flag come from the fragment
 * arguments. Two broadcast receivers are registered in onViewCreated and unregistered in
 * onDestroyView; they let other screens make the presenter reload the route or its waypoints. A
 * Handler loop refreshes the "updated … ago" label every ten seconds from lastSaved, and the edit
 * switch flips between edit and normal mode.
 */
package com.welsalor.freeontour.main.routes.details.edit

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.showSheetMenu
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.extensions.visible
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.images.ImageSliderActivity
import com.welsalor.freeontour.main.routes.add.RouteAddFragment
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheet
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddFragment
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiRouteInfo
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.system.FormatterImpl
import com.welsalor.freeontour.utils.ItemTouchHelperCallback
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Date
import java.util.Locale

import org.koin.android.ext.android.inject

class RouteEditFragment : BaseNetworkFragment(), RouteEditMvp.View {

    /**
     * Koin supplies the presenter; it is attached to this view in onViewCreated, before any
     * receiver can call it.
     */
    override val presenter: RouteEditMvp.Presenter by inject()

    /**
     * Created in onAttach with the device's default locale and read by the presenter through
     * RouteEditMvp.View; only this fragment assigns it.
     */
    override var geocoder: Geocoder? = null
        private set

    /**
     * Epoch milliseconds of the last save; while it is null, the periodic refresh leaves the
     * "updated" label untouched.
     */
    private var lastSaved: Long? = null

    /**
     * Kept as fields so onDestroyView can cancel the pending ten-second refresh.
     */
    private var updateHandler: Handler? = null

    private var updateRunnable: Runnable? = null

    /**
     * Flipped by the collapse-all button installed in setData and exposed to the presenter as
     * allExpanded, which decides how each row's description is bound.
     */
    private var isAllExpanded = false

    /**
     * The first action_update_waypoints broadcast received is ignored and only clears this flag;
     * every later one makes the presenter reload the waypoints.
     */
    private var justLoaded = true

    /**
     * Assigned only when the host activity implements OpenWaypoint, so readers must check
     * isInitialized first, as fullItemClick does.
     */
    private lateinit var openWaypoint: OpenWaypoint

    /**
     * False while the translated text is shown; toggleLanguage flips it and passes the new value
     * to the presenter.
     */
    private var isInOriginalLanguage = false

    /**
     * Together with the view holder below, this remembers which row scrollTo last highlighted, so
     * the next call can restore that row's normal icon.
     */
    private var lastClickedWayPoint: ApiWaypoint? = null

    private var lastClickedWayPointViewHolder: RouteEditAdapter.PlaceViewHolder? = null

    /**
     * Null only when the fragment has no arguments; setInfo expects a value here when it decides
     * whether to show the owner-only controls.
     */
    override val isOwnRoute: Boolean?
        get() = arguments?.getBoolean("bundle_route_editable", false)

    override val allExpanded: Boolean
        get() = isAllExpanded

    override fun shouldTriggerEdit(): Boolean = arguments?.getBoolean("bundle_route_trigger_edit", false) ?: false

    override val hashedRouteId: String?
        get() = arguments?.getString("bundle_route_hashed_route_id")

    /**
     * Bundle.getLong yields 0 for a missing key, so -1 appears only when there are no arguments at
     * all or when RouteEditActivity passed its -1 default.
     */
    override val routeId: Long
        get() = arguments?.getLong("bundle_route_id") ?: -1L

    override val shareToken: String?
        get() = arguments?.getString("bundle_route_share_token")

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) =
            inflater.inflate(R.layout.fragment_route_edit, container, false)

    /**
     * The add button stays hidden until edit mode is entered. The collapse listener set here is
     * replaced in setData once the adapter exists. The add menu starts without the my-location
     * option because no location waypoint is known yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FloatingActionButton>(R.id.button_route_add).hide()
        requireView().findViewById<LinearLayout>(R.id.collapse_button).setOnClickListener {
            collapseDescription()
        }
        requireView().findViewById<TextViewCompat>(R.id.action_toggle_language).setOnClickListener {
            toggleLanguage()
        }
        setRouteAddClickListener(null)
        presenter.onAttach(this)
        context?.register(receiverRoute, "action_update_route")
        context?.register(receiverWaypoints, "action_update_waypoints")
        triggerLastSavedLoop()
        presenter.showAddLocationWhenLocationAvailable()
    }

    /**
     * Rebuilds the add button's bottom-sheet menu; the "waypoint at my location" entry is offered
     * only when a current-location waypoint is given, and that same object is passed to
     * onWaypointAdd. The callback returns true for every item id, including ones it does not
     * handle.
     */
    override fun setRouteAddClickListener(currentLocationWaypoint: ApiWaypointNew?) {
        requireView().findViewById<FloatingActionButton>(R.id.button_route_add).setOnClickListener {
            context?.showSheetMenu(
                    R.string.title_add_route_or_waypoint,
                    if (currentLocationWaypoint != null) {
                        R.menu.menu_routes_add
                    } else {
                        R.menu.menu_routes_add_without_location
                    }
            ) {
                when (it) {
                    R.id.action_routes_day -> presenter.onDayAdd(false)
                    R.id.action_routes_waypoint -> presenter.onWaypointAdd()
                    R.id.action_routes_waypoint_my_location -> presenter.onWaypointAdd(
                            currentLocationWaypoint
                    )
                }
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On a horizontally held tablet, pull-to-refresh is turned off each time the fragment
        // resumes.
        if (resources.getBoolean(R.bool.is_tablet_horizontal)) {
            disableSwipeRefresh()
        }
    }

    /**
     * Removing the runnable stops the loop from calling requireView(), which throws once the view
     * is gone; the receivers are unregistered to match their registration in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        updateHandler?.removeCallbacks(updateRunnable)
        context?.unregister(receiverRoute)
        context?.unregister(receiverWaypoints)
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_route)?.show(show)
    }

    /**
     * Only the delete button calls onDeleteConfirm; cancel just closes the dialog, and nothing is
     * shown while the fragment has no context.
     */
    override fun showDeletePrompt() {
        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(R.string.message_route_delete)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_delete) { _, _ ->
                        presenter.onDeleteConfirm()
                    }
                    .show()
        }
    }

    /**
     * Opens the route's own edit form as a child fragment, keyed by the route id.
     */
    override fun editRoute(routeId: Long) {
        RouteAddFragment().addToBundle("bundle_route_id", routeId).show(childFragmentManager, null)
    }

    override fun translateWaypoints() {
        notifyDataSetChanged()
    }

    /**
     * Each call builds a fresh adapter and connects it to an ItemTouchHelper for drag reordering;
     * the adapter keeps the helper so its rows can start drags. The switch is set before its
     * listener is attached, so the initial state does not fire toggleEdit; editMode is called
     * directly instead.
     */
    override fun setData() {
        val adapter = RouteEditAdapter(presenter, shouldTriggerEdit(), activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.adapter = adapter

        val callback = ItemTouchHelperCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(requireView().findViewById(R.id.recycler_routes_edit))

        adapter.setTouchHelper(touchHelper)

        requireView().findViewById<Switch>(R.id.route_detail_edit_mode)?.isChecked = shouldTriggerEdit()

        if (shouldTriggerEdit()) {
            editMode()
        }
        requireView().findViewById<Switch>(R.id.route_detail_edit_mode)
                ?.setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {
                        editMode()
                    } else {
                        normalMode()
                    }

                    // The "last saved" label is visible only while the switch is on.
                    requireView().findViewById<TextViewCompat>(R.id.route_detail_last_saved)?.show(isChecked)

                    adapter.toggleEdit()
                }

        // Replaces the listener set in onViewCreated. isAllExpanded is flipped only after the
        // branch, so a tap while it is false expands the description and shows the collapse label.
        // Every row is rebound because allExpanded exposes this flag through RouteEditMvp.View.
        requireView().findViewById<LinearLayout>(R.id.collapse_button)?.setOnClickListener {
            if (isAllExpanded) {
                requireView().findViewById<TextViewCompat>(R.id.collapse_button_text).text =
                        resources.getString(R.string.route_detail_expand_all_button)
                requireView().findViewById<ImageView>(R.id.collapse_button_icon).rotation = 0F
                collapseDescription()
                adapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<TextViewCompat>(R.id.collapse_button_text).text =
                        resources.getString(R.string.route_detail_collapse_all_button)
                requireView().findViewById<ImageView>(R.id.collapse_button_icon).rotation = 180F
                expandDescription()
                adapter.notifyDataSetChanged()
            }
            isAllExpanded = !isAllExpanded
        }
    }

    /**
     * Tells other listeners through a broadcast that edit mode is on, and reveals the add button
     * that onViewCreated hid.
     */
    private fun editMode() {
        context?.broadcast("action_trigger_edit_mode")
        requireView().findViewById<FloatingActionButton>(R.id.button_route_add).show()
    }

    private fun normalMode() {
        context?.broadcast("action_trigger_normal_mode")
        requireView().findViewById<FloatingActionButton>(R.id.button_route_add)?.hide()
    }

    /**
     * These three methods do nothing if the recycler or its adapter is not present yet, for
     * example before setData has run.
     */
    override fun notifyDataSetChanged() {
        requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.adapter?.notifyDataSetChanged()
    }

    override fun notifyItemInserted(position: Int) {
        requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.adapter?.notifyItemInserted(position)
    }

    override fun notifyItemRemoved(position: Int) {
        requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.adapter?.notifyItemRemoved(position)
    }

    /**
     * A negative request code means no result is delivered to onActivityResult; the slider only
     * gets the start position and the URL list.
     */
    override fun openImageSlider(position: Int, urls: List<String>) {
        startActivityForResult(
                Intent(activity, ImageSliderActivity::class.java).apply {
                    putExtra("bundle_position", position)
                    putStringArrayListExtra("bundle_image_slider_list", urls as ArrayList<String>)
                },
                -1
        )
    }

    /**
     * The presenter is told even when the waypoint is null. The add sheet opens only for a real
     * waypoint and uses its route id and order id as the insert position.
     */
    override fun insertHere(waypoint: ApiWaypoint?) {
        presenter.insertHere(waypoint)
        waypoint ?: return
        showAddWaypoint(waypoint.routeId, waypoint.orderId)
    }

    /**
     * Same sheet as the public overload, but without a current-location waypoint.
     */
    private fun showAddWaypoint(routeId: Long, orderId: Long) {
        WaypointAddFragment()
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_order_id", orderId)
                .addToBundle("bundle_route_polyline", presenter.getRoutePolyLine())
                .addToBundle("bundle_route_latitude", presenter.getRouteLatitude())
                .addToBundle("bundle_route_longitude", presenter.getRouteLongitude())
                .show(childFragmentManager, null)
    }

    /**
     * The route's polyline and coordinates go along so the sheet can show the route context; the
     * current-location waypoint is added to the bundle only when it is present.
     */
    override fun showAddWaypoint(routeId: Long, orderId: Long, currentLocationWaypoint: ApiWaypointNew?) {
        WaypointAddFragment()
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_order_id", orderId)
                .addToBundle("bundle_route_polyline", presenter.getRoutePolyLine())
                .addToBundle("bundle_route_latitude", presenter.getRouteLatitude())
                .addToBundle("bundle_route_longitude", presenter.getRouteLongitude()).apply {
                    if (currentLocationWaypoint != null) {
                        this.addToBundle("bundle_waypoint_current_location", currentLocationWaypoint)
                    }
                }
                .show(childFragmentManager, null)
    }

    /**
     * Editing passes the waypoint id and route coordinates but no polyline or order id, unlike the
     * add variants.
     */
    override fun showEditWaypoint(waypointId: Long, routeId: Long) {
        WaypointAddFragment()
                .addToBundle("bundle_waypoint_id", waypointId)
                .addToBundle("bundle_route_id", routeId)
                .addToBundle("bundle_route_latitude", presenter.getRouteLatitude())
                .addToBundle("bundle_route_longitude", presenter.getRouteLongitude())
                .show(childFragmentManager, null)
    }

    override fun showDeleteWaypointPrompt(message: String) {
        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(message)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_delete) { _, _ ->
                        presenter.onDeleteWaypointConfirm()
                    }
                    .show()
        }
    }

    /**
     * Passes the edit switch's current state so the sheet matches the mode. The sheet is shown
     * through the parent fragmentManager, not childFragmentManager, and is skipped if that manager
     * is null.
     */
    override fun openBottomSheetMenu(
            isOwnRoute: Boolean,
            type: String?,
            canSendToCar: Boolean,
            waypointId: Long
    ) {
        val waypointMenuBottomSheet = WaypointMenuBottomSheet().apply {
            addToBundle("bundle_is_own_route", isOwnRoute)
            addToBundle(
                    "bundle_edit_mode",
                    this@RouteEditFragment.requireView().findViewById<Switch>(R.id.route_detail_edit_mode).isChecked
            )
            addToBundle("bundle_can_send_to_car", canSendToCar)
            addToBundle("bundle_waypoint_id", waypointId)
            addToBundle("bundle_route_id", this@RouteEditFragment.routeId)
            addToBundle("bundle_route_share_token", this@RouteEditFragment.shareToken)
        }

        fragmentManager?.let {
            waypointMenuBottomSheet.show(it, waypointMenuBottomSheet.tag)
        }
    }

    /**
     * Target y = recycler's offset inside the scroll view + the child's offset inside the
     * recycler. For example, 600 + 240 scrolls to 840. getChildAt counts laid-out child views, and
     * a missing child counts as 0, which scrolls to the recycler's top.
     */
    override fun scrollToBottom(position: Int) {
        val pos0 = requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.y ?: 0F
        val pos1 = requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.getChildAt(
                position
        )?.y ?: 0F
        val y = pos0 + pos1
        requireView().findViewById<NestedScrollView>(R.id.nested_scrollview)
                ?.smoothScrollTo(0, y.toInt())
    }

    /**
     * Both receivers are unregistered while this fragment sends its own update broadcasts, then
     * registered again. The route broadcast carries the id; the waypoint broadcast carries
     * nothing.
     */
    override fun broadcastItemChanged(routeId: Long) {
        context?.unregister(receiverRoute)
        context?.unregister(receiverWaypoints)
        context?.broadcast("action_update_route") {
            putExtra("bundle_route_id", routeId)
        }
        context?.broadcast("action_update_waypoints")
        context?.register(receiverRoute, "action_update_route")
        context?.register(receiverWaypoints, "action_update_waypoints")
    }

    override fun broadcastItemRemoved() {
        context?.broadcast("action_delete_route_mine")
    }

    /**
     * Fills the header from the route in the requested language and decides how the description is
     * presented.
     */
    override fun setInfo(route: ApiRoute, language: String) {
        // A route without a distance shows "..." in the distance format.
        val distance = resources.getString(R.string.format_distance, route.distance ?: "...")
        val days = resources.getString(R.string.format_days, route.days.toString())
        val numberOfWaypoints =
                resources.getString(R.string.format_waypoints, route.waypointCount.toString())
        requireView().findViewById<TextViewCompat>(R.id.text_route_distance)?.text = distance
        requireView().findViewById<TextViewCompat>(R.id.text_route_days)?.text = days
        requireView().findViewById<TextViewCompat>(R.id.text_route_waypoints)?.text =
                numberOfWaypoints
        requireView().findViewById<TextView>(R.id.text_route_description)?.visible(true)

        // Every refresh starts with the description collapsed to two lines.
        collapseDescription()

        val translatedDescription = route.getCurrentTranslation(language)
        var originalDescription: ApiRouteInfo? = null
        originalDescription = route.primaryLanguage?.let {
            route.getCurrentTranslation(it)
        }
        // The auto-translated note and the language toggle appear only when the requested language
        // differs from the primary one and both translations have a name.
        requireView().findViewById<TextViewCompat>(R.id.text_route_auto_translated)
                ?.show(
                        language != route.primaryLanguage &&
                                originalDescription?.name != null &&
                                translatedDescription?.name != null
                )

        requireView().findViewById<TextViewCompat>(R.id.action_toggle_language)
                ?.show(
                        language != route.primaryLanguage &&
                                originalDescription?.name != null &&
                                translatedDescription?.name != null
                )

        // Fallback order: translated description, then the primary-language one, then the route's
        // plain description.
        val description = translatedDescription?.description
                ?: originalDescription?.description
                ?: route.description

        context?.broadcast("action_update_language") {
            putExtra("bundle_language", language)
        }

        // Estimates how many lines the description takes: the text width at the view's text size,
        // divided by the usable width. The usable width is the screen width (half of it on a
        // horizontal tablet) minus the padding on both sides. For example, 2400 px / (1080 − 2·48)
        // ≈ 2.44 lines.
        val paint = Paint()
        val metrics = DisplayMetrics()

        paint.textSize = requireView().findViewById<TextView>(R.id.text_route_description).textSize
        description?.let {
            val bounds = paint.measureText(it, 0, it.length)

            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

            val screenWidth = if (presenter.isHorizontalTablet()) {
                metrics.widthPixels / 2
            } else {
                metrics.widthPixels
            }

            val padding = activity?.resources?.getDimension(R.dimen.space_default) ?: 0

            val multiLineCount = bounds / (screenWidth - padding.toInt() * 2)

            // More than two estimated lines or any newline: it is shown collapsed, with the
            // shadow, arrow and text all toggling expansion. Short non-empty text is shown whole
            // with a spacer, and empty text is hidden. A null description leaves these views
            // unchanged.
            if (multiLineCount > 2 || it.contains("\n")) {
                requireView().findViewById<View>(R.id.text_route_compact_description_shadow)
                        .show(true)

                requireView().findViewById<ImageView>(R.id.text_route_compact_description_expand)
                        .show(true)

                requireView().findViewById<TextView>(R.id.text_route_description).setOnClickListener {
                    expand()
                }

                requireView().findViewById<ImageView>(
                        R.id.text_route_compact_description_expand
                ).setOnClickListener {
                    expand()
                }

                requireView().findViewById<View>(R.id.text_route_compact_description_shadow)
                        .setOnClickListener {
                            expand()
                        }

                requireView().findViewById<TextView>(R.id.text_route_description).text =
                        description
                requireView().findViewById<TextView>(R.id.text_route_description).show(true)
            } else if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.text_route_description).text = description
                requireView().findViewById<TextView>(R.id.text_route_description).show(true)
                requireView().findViewById<View>(R.id.text_route_compact_description_shadow)
                        .show(false)
                requireView().findViewById<ImageView>(
                        R.id.text_route_compact_description_expand
                ).show(false)

                requireView().findViewById<View>(R.id.space_description).show(true)
            } else {
                requireView().findViewById<TextView>(R.id.text_route_description).show(false)
                requireView().findViewById<View>(R.id.text_route_compact_description_shadow)
                        .show(false)
                requireView().findViewById<ImageView>(
                        R.id.text_route_compact_description_expand
                ).show(false)
            }
        }

        requireView().findViewById<TextViewCompat>(R.id.text_author_compact)?.let {
            it.text = route.user?.displayname
        }

        // Loads the author's thumbnail cropped to a circle; a null URL or a failed load shows the
        // avatar placeholder.
        requireView().findViewById<ImageView>(R.id.image_author_compact)?.let {
            GlideApp.with(this).load(route.user?.photo?.urls?.thumb).transform(CircleCrop())
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .error(R.drawable.ic_avatar_placeholder)
                    .into(requireView().findViewById<ImageView>(R.id.image_author_compact))
        }

        // Only the owner sees the edit toggle and privacy label; the privacy must be exactly
        // "public" to get the open-lock icon, and any other value, null included, shows private.
        if (isOwnRoute!!) {
            requireView().findViewById<View>(R.id.route_edit_toggle_constraint).visibility =
                    View.VISIBLE

            if ("public" == route.privacy) {
                setPublicIcon()
            } else {
                setPrivateIcon()
            }
        }
    }

    private fun setPublicIcon() {
        requireView().findViewById<TextViewCompat>(R.id.text_route_privacy)?.text =
                context?.getString(R.string.hint_public)
        requireView().findViewById<TextViewCompat>(R.id.text_route_privacy)
                ?.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_lock_open_grey,
                        0,
                        0,
                        0
                )
        requireView().findViewById<TextViewCompat>(R.id.text_route_privacy)?.visibility =
                View.VISIBLE
    }

    /**
     * Handler() binds to the calling thread's looper, here the main thread. The runnable posts
     * itself again after each run, so the label refreshes every 10 000 ms, with the first run 10 s
     * after start.
     */
    private fun triggerLastSavedLoop() {
        updateHandler = Handler()
        updateRunnable = object : Runnable {
            override fun run() {
                triggerPeriodSave()
                updateHandler?.postDelayed(this, 1000L * 10)
            }
        }
        updateHandler?.postDelayed(updateRunnable, 1000L * 10)
    }

    /**
     * Writes "updated <relative time>" from lastSaved and does nothing before a save time is
     * known.
     */
    private fun triggerSaveUpdate() {
        lastSaved?.let {
            if (requireView().findViewById<TextViewCompat>(R.id.route_detail_last_saved) != null) {
                requireView().findViewById<TextViewCompat>(R.id.route_detail_last_saved).text =
                        resources.getString(
                                R.string.updated,
                                FormatterImpl(context!!).getAgo(Date(it))
                        )
            }
        }
    }

    private fun triggerPeriodSave() {
        triggerSaveUpdate()
    }

    /**
     * Records now as the save time, refreshes the label at once, and plays the fade animations.
     */
    override fun triggerNewSave() {
        lastSaved = System.currentTimeMillis()
        triggerSaveUpdate()

        val fadeIn = AlphaAnimation(0F, 1F)
        val fadeOut = AlphaAnimation(1F, 0F)

        requireView().findViewById<TextViewCompat>(R.id.route_detail_last_saved).startAnimation(fadeOut)
        requireView().findViewById<TextViewCompat>(R.id.route_detail_last_saved).startAnimation(fadeIn)

        // Both fades last 400 ms, and the fade-out is offset by 0 + 400·2 = 800 ms.
        val fadeInDelay = 400

        fadeIn.duration = fadeInDelay.toLong()
        fadeOut.duration = fadeInDelay.toLong()
        fadeOut.startOffset = fadeIn.startOffset + fadeInDelay * 2
    }

    /**
     * Takes a save time supplied by the presenter and updates the label right away, without the
     * fade.
     */
    override fun setLastSaved(date: Date) {
        lastSaved = date.time
        triggerPeriodSave()
    }

    private fun setPrivateIcon() {
        requireView().findViewById<TextViewCompat>(R.id.text_route_privacy)?.text =
                context?.getString(R.string.private_route)
        requireView().findViewById<TextViewCompat>(R.id.text_route_privacy)
                ?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_grey, 0, 0, 0)
        requireView().findViewById<TextViewCompat>(R.id.text_route_privacy)?.visibility =
                View.VISIBLE
    }

    /**
     * openWaypoint stays uninitialised when the host does not implement OpenWaypoint.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is OpenWaypoint) {
            openWaypoint = activity as OpenWaypoint
        }

        geocoder = Geocoder(context, Locale.getDefault())
    }

    /**
     * A line limit of exactly 2 means collapsed; any other value counts as expanded and collapses
     * the text.
     */
    private fun expand() {
        if (requireView().findViewById<TextView>(R.id.text_route_description)?.maxLines == 2) {
            expandDescription()
        } else {
            collapseDescription()
        }
    }

    /**
     * Removes the line limit, hides the fade shadow and turns the arrow to point up.
     */
    private fun expandDescription() {
        requireView().findViewById<View>(R.id.text_route_compact_description_shadow)
                ?.visible(false)
        requireView().findViewById<ImageView>(
                R.id.text_route_compact_description_expand
        )?.rotation = 180F
        requireView().findViewById<TextView>(R.id.text_route_description)
                ?.maxLines = Integer.MAX_VALUE
    }

    /**
     * Limits the text to two lines, restores the shadow and turns the arrow back down.
     */
    private fun collapseDescription() {
        requireView().findViewById<View>(R.id.text_route_compact_description_shadow)
                ?.visible(true)
        requireView().findViewById<ImageView>(R.id.text_route_compact_description_expand)?.rotation =
                0.toFloat()
        requireView().findViewById<TextView>(R.id.text_route_description)?.maxLines = 2
    }

    /**
     * Once the original is shown, the auto-translated note hides and the toggle offers
     * "translate"; toggling back restores the note and the "show original" label.
     */
    private fun toggleLanguage() {
        isInOriginalLanguage = !isInOriginalLanguage

        presenter.toggleLanguage(isInOriginalLanguage)

        requireView().findViewById<TextViewCompat>(R.id.text_route_auto_translated)
                .show(!isInOriginalLanguage)
        requireView().findViewById<TextViewCompat>(R.id.action_toggle_language)
                .text = getString(
                if (isInOriginalLanguage) R.string.translate else R.string.show_original_language
        )
        requireView().findViewById<TextViewCompat>(R.id.action_toggle_language).show(true)
    }

    /**
     * Passes the click to the host only on the map-list variant (bundle_map_list true) and only
     * when the host implements OpenWaypoint.
     */
    override fun fullItemClick(waypoint: ApiWaypoint) {
        if (arguments?.getBoolean("bundle_map_list") == true && ::openWaypoint.isInitialized) {
            openWaypoint.fullItemClick(waypoint)
        }
    }

    /**
     * Entry point for the host; the presenter, which owns the item list, works out the position
     * and calls scrollTo.
     */
    fun scrollToItem(waypoint: ApiWaypoint?) {
        presenter.scrollToWaypoint(waypoint)
    }

    /**
     * Scrolls as scrollToBottom does. Then, if the row at that adapter position is a place row, it
     * restores the previous highlight's icon (second argument true) and marks this waypoint with
     * the icon from the one-argument call.
     */
    override fun scrollTo(position: Int, waypoint: ApiWaypoint?) {
        val pos0 = requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.y ?: 0F
        val pos1 =
                requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)?.getChildAt(position)?.y
                        ?: 0F
        val y = pos0 + pos1

        requireView().findViewById<NestedScrollView>(R.id.nested_scrollview)
                ?.smoothScrollTo(0, y.toInt())

        val viewHolder = requireView().findViewById<RecyclerView>(R.id.recycler_routes_edit)
                ?.findViewHolderForAdapterPosition(position)

        lastClickedWayPointViewHolder?.setIcon(getWaypointIcon(lastClickedWayPoint?.type, true))

        when (viewHolder) {
            is RouteEditAdapter.PlaceViewHolder -> {
                lastClickedWayPoint = waypoint
                lastClickedWayPointViewHolder = viewHolder
                viewHolder.setIcon(getWaypointIcon(waypoint?.type))
            }
        }
    }

    /**
     * A missing route id extra arrives as 0 from getLongExtra; a null intent passes nulls to
     * updateRoute.
     */
    private val receiverRoute = broadcastReceiver { _, intent ->
        presenter.updateRoute(
                intent?.getLongExtra("bundle_route_id", 0),
                intent?.getStringExtra("bundle_route_hashed_route_id"),
                intent?.getStringExtra("bundle_route_share_token")
        )
    }

    private val receiverWaypoints = broadcastReceiver { _, _ ->
        if (justLoaded) {
            justLoaded = false
        } else {
            presenter.updateWaypoints()
        }
    }

    /**
     * Implemented by host activities that show the route on a map, so waypoint clicks in this list
     * can reach them.
     */
    interface OpenWaypoint {

        fun openWaypoint(position: Int)

        fun fullItemClick(waypoint: ApiWaypoint?)
    }
}

private const val MAX_LINES_DESCRIPTION = 2
