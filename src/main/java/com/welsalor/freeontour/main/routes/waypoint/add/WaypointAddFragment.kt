/*
 * A full-screen dialog for creating or editing a waypoint on a route: its title, its description,
 * a chosen place and an ordered list of photos. It is the View half of an MVP pair. Each user
 * action (close, save, place search, photo picking, drag reordering, text edits) is passed to the
 * injected presenter, and the presenter drives the screen back through the View methods below.
 * Route and waypoint context comes from the fragment arguments and is read again on every access.
 * Place picks and category changes come back as broadcasts, which are registered in onViewCreated
 * and unregistered in onDestroyView.
 */
package com.welsalor.freeontour.main.routes.waypoint.add

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkDialogFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.fixLayout
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.input.PopupEditTextFragment
import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultFragment
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.utils.FileUtil
import com.welsalor.freeontour.utils.PaddingItemDecoration
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image

import kotlinx.android.synthetic.main.fragment_waypoint_add.*
import kotlinx.android.synthetic.main.fragment_waypoint_add.view.*

import org.koin.android.ext.android.inject

class WaypointAddFragment : BaseNetworkDialogFragment(), WaypointAddMvp.View {

    /**
     * Resolved through Koin on first access, so the presenter is only created when the view first
     * uses it.
     */
    override val presenter: WaypointAddMvp.Presenter by inject()
    /**
     * Receives the place chosen from the search results under the "bundle_waypoint" extra; a null
     * intent or a missing extra is passed on to the presenter as null.
     */
    private val waypointReceiver = broadcastReceiver { _, intent ->
        val waypoint = intent?.getParcelableExtra<ApiWaypointNew>("bundle_waypoint")
        presenter.onAddPlace(waypoint)
    }
    /**
     * Same extra key as the place receiver, but it goes to the category-change path of the
     * presenter.
     */
    private val categoryChanged = broadcastReceiver { _, intent ->
        val waypoint = intent?.getParcelableExtra<ApiWaypointNew>("bundle_waypoint")
        presenter.onCategoryChanged(waypoint)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog, for the full-screen
        // theme to take effect.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_waypoint_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener { presenter.onClose() }
        toolbar.inflateMenu(R.menu.menu_save)
        toolbar.menu.findItem(R.id.action_save).setTitle(R.string.button_save)
        // The listener must return a Boolean, so the value of onAdd() decides whether the save
        // click counts as handled.
        toolbar.setOnMenuItemClickListener { presenter.onAdd() }
        search_waypoint_location.fixLayout()
        // Tapping the location box opens the search with an empty query and leaves the rest to the
        // presenter.
        layout_search_waypoint_location.setOnClickListener { presenter.onQuerySubmit("") }
        button_add_waypoint_photo?.setOnClickListener { presenter.onPickPhoto() }
        setRecyclerView()
        context?.register(waypointReceiver, "action_add_waypoint")
        context?.register(categoryChanged, "action_category_changed")
        // Attaching comes after the adapter and the receivers are in place, so View calls the
        // presenter makes while attaching find a ready recycler.
        presenter.onAttach(this)
        // When the arguments carry the current location, the place search opens at once with an
        // empty query.
        currentLocationWaypoint?.let { searchWaypoints("") }

        // Description editing goes through a child popup bound to the description field and placed
        // in its own container.
        val popup = PopupEditTextFragment().newInstance(edit_add_waypoint_description)
        popup.addToBundle("bundle_popup_title", resources.getString(R.string.button_edit))
                .addToBundle("bundle_popup_hint", resources.getString(R.string.hint_waypoint_description))
                .addToBundle("bundle_popup_confirm", resources.getString(R.string.button_confirm))
        addFragment(R.id.edit_add_waypoint_description_popup,
                popup,
                PopupEditTextFragment.TAG,
                true)
    }

    private fun setRecyclerView() {
        recycler_waypoint_photos?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_waypoint_photos?.adapter = WaypointAddPhotoAdapter(presenter)
        recycler_waypoint_photos?.addItemDecoration(
                PaddingItemDecoration(resources.getDimensionPixelSize(R.dimen.space_small)))
        // Drag flags allow moves in all four directions; the swipe flags are 0, so swiping is off.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // The presenter reorders its photo list before the adapter is told, so the data
                // and the views stay in step; for example, dragging item 0 onto item 2 moves the
                // photo first and then animates 0 to 2.
                presenter.movePhotos(from, to)
                recycler_waypoint_photos?.adapter?.notifyItemMoved(from, to)
                return false
            }

            // This is never reached, because no swipe directions are enabled.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
        }).attachToRecyclerView(recycler_waypoint_photos)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This mirrors the registration in onViewCreated, so each recreated view registers the
        // receivers exactly once again.
        context?.unregister(waypointReceiver)
        context?.unregister(categoryChanged)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the dialog's own title bar so that only the toolbar shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is passed on; the presenter gets no grant results from here.
        presenter.onPermissionResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that do not belong to the image picker are ignored.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val images = ImagePicker.getImages(data)
            presenter.onPhotoPicked(requestCode, images as ArrayList<Image>)
        }
    }

    override fun showProgress(show: Boolean) {
        view?.progress_bar_waypoint?.show(show)
    }

    /**
     * Missing arguments fall back to 0, 0.0 or an empty string; for example, a new screen without
     * "bundle_route_id" reports routeId 0.
     */
    override val routeId: Long
        get() = arguments?.getLong("bundle_route_id") ?: 0L

    override val routePolyline: String
        get() = arguments?.getString("bundle_route_polyline") ?: ""

    override val routeLatitude: Double
        get() = arguments?.getDouble("bundle_route_latitude") ?: 0.0

    override val routeLongitude: Double
        get() = arguments?.getDouble("bundle_route_longitude") ?: 0.0

    /**
     * Nullable; when present it triggers the automatic search on open and is passed on to the
     * search dialog.
     */
    private val currentLocationWaypoint: ApiWaypointNew?
        get() = arguments?.getParcelable("bundle_waypoint_current_location")

    override val orderId: Long
        get() = arguments?.getLong("bundle_order_id") ?: 0L

    override val waypointId: Long
        get() = arguments?.getLong("bundle_waypoint_id") ?: 0L

    override fun setListeners() {
        view?.edit_add_waypoint_title?.afterTextChanged { presenter.onTitleChanged(it) }
        view?.edit_add_waypoint_description?.afterTextChanged {
            // Newlines are stored as <br>, so the presenter holds HTML; for example, "a\nb"
            // becomes "a<br>b", and setDescription turns it back through fromHtml.
            presenter.onDescriptionChanged(it.replace("\n", "<br>"))
        }
    }

    override fun setPlace(title: String?, description: String?, drawableId: Int) {
        // The place card replaces the search box; showSearch does the reverse.
        view?.layout_waypoint_search?.show(false)
        view?.layout_waypoint_place?.show(true)
        view?.text_waypoint_place_title?.text = title
        // The description is HTML, so it is rendered through fromHtml rather than shown as raw
        // text.
        view?.text_waypoint_place_description?.text = description?.fromHtml()
        view?.image_waypoint_place_type?.setImageResource(drawableId)
        view?.button_waypoint_place_close?.setOnClickListener { presenter.onRemovePlace() }
    }

    override fun setTitle(isNewWaypoint: Boolean) {
        // The presenter decides between the "new" title and the "edit" title.
        toolbar?.title = if (isNewWaypoint) getString(R.string.title_new_waypoint) else getString(R.string.title_edit_waypoint)
    }

    override fun setName(title: String?) {
        edit_add_waypoint_title?.setText(title)
    }

    override fun setDescription(description: String?) {
        edit_add_waypoint_description?.setText(description?.fromHtml())
    }

    override fun showSearch() {
        layout_waypoint_search?.show(true)
        layout_waypoint_place?.show(false)
    }

    override fun pickPhoto(amountOfPhotos: Int) {
        // The picker allows multiple selection and the camera, and it caps the selection at
        // amountOfPhotos; the result arrives in onActivityResult.
        ImagePicker.create(this)
                .folderMode(true)
                .toolbarFolderTitle("")
                .toolbarImageTitle(resources.getString(R.string.hint_select_images))
                .multi()
                .limit(amountOfPhotos)
                .showCamera(true)
                .theme(R.style.ef_BaseTheme)
                .enableLog(false)
                .start()
    }

    override fun requestStoragePermission() {
        // The answer comes back through onRequestPermissionsResult with this request code.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_PERMISSION_STORAGE)
    }

    override fun showPermissionError() {
        activity?.snack(R.string.error_storage_permission)
    }

    override fun showTitleError(message: String?) {
        // A null message shows nothing.
        if (message == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).apply { show() }
    }

    override fun notifyItemInserted(position: Int) {
        view?.recycler_waypoint_photos?.adapter?.notifyItemInserted(position)
    }

    override fun notifyItemChanged(position: Int) {
        view?.recycler_waypoint_photos?.maybeNotifyItemChanged(position)
    }

    override fun notifyItemRemoved(position: Int) {
        view?.recycler_waypoint_photos?.adapter?.notifyItemRemoved(position)
    }

    override fun notifyDataSetChanged() {
        view?.recycler_waypoint_photos?.adapter?.notifyDataSetChanged()
    }

    override fun broadcastItemAdded() {
        // Tells other screens listening for this action that their waypoint lists are out of date.
        context?.broadcast("action_update_waypoints")
    }

    /**
     * Resolves a display name for a picked photo URI using the hosting activity.
     */
    override fun getFileName(uri: Uri): String = FileUtil().getFileName(uri, activity)

    override fun toggleVisibilityPhotoButton(show: Boolean) {
        button_add_waypoint_photo.show(show)
    }

    override fun searchWaypoints(query: String) {
        val waypoints = WaypointResultFragment()
        // The search dialog gets the query together with the route polyline and coordinates; the
        // current location is only added when the arguments have one.
        waypoints.addToBundle("bundle_search_query", query)
                .addToBundle("bundle_route_polyline", routePolyline)
                .addToBundle("bundle_route_latitude", routeLatitude)
                .addToBundle("bundle_route_longitude", routeLongitude)
        currentLocationWaypoint?.let { waypoints.addToBundle("bundle_waypoint_current_location", it) }
        waypoints.show(fragmentManager!!, null)
    }

}
