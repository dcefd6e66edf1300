/*
 * Shows a full-screen dialog for creating or editing a route and passes each user action on to an
 * injected presenter. The presenter then drives the screen back through the View methods.
 * onViewCreated wires the toolbar, photo, delete, text and switch listeners to presenter
 * callbacks, then calls onAttach so the presenter gets this view. Permission and activity results
 * from Android are also passed straight through. In return the presenter fills in fields, loads a
 * photo with Glide, opens the details screen, or sends broadcasts so other screens can refresh.
 */
package com.welsalor.freeontour.main.routes.add

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkDialogFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.utils.FileUtil
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.welsalor.freeontour.utils.REQUEST_CODE_PICK_IMAGE
import kotlinx.android.synthetic.main.fragment_route_add.view.*
import org.koin.android.ext.android.inject

class RouteAddFragment : BaseNetworkDialogFragment(), RouteAddMvp.View
{
    // Koin resolves this lazily, so the presenter is created on first use, which here is in
    // onViewCreated.
    override val presenter by inject<RouteAddMvp.Presenter>()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The style has to be set before onCreateDialog builds the dialog, or the full-screen
        // theme is not applied.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_route_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        requireView().toolbar.apply {
            setNavigationIcon(R.drawable.ic_close)
            setNavigationOnClickListener {
                presenter.onClose()
            }

            inflateMenu(R.menu.menu_save)
            menu.findItem(R.id.action_save).setTitle(R.string.button_save)

            // The listener returns whatever onContinue returns, so the presenter decides whether
            // the click counts as handled; any menu item, not only save, reaches this call.
            setOnMenuItemClickListener {
                presenter.onContinue()
            }
        }

        view.button_add_route_image.setOnClickListener {
            presenter.onPickPhoto()
        }

        view.image_add_route_new.setOnClickListener {
            presenter.onPickPhoto()
        }

        view.edit_add_route_delete.setOnClickListener {
            presenter.onDelete()
        }

        requireView().edit_add_route_name.afterTextChanged { newName ->
            presenter.onNameChanged(newName)
        }

        requireView().edit_add_route_description.afterTextChanged { newDescription ->
            presenter.onDescriptionChanged(newDescription)
        }

        // The safe call lets this run even when the layout has no public switch.
        view.switch_add_route_public?.setOnCheckedChangeListener { _, checked ->
            presenter.onPublicToggled(checked)
        }

        // This runs only after every listener is registered, so whatever the presenter pushes into
        // the views arrives on fully wired widgets.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window title is removed because the layout's toolbar acts as the header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the name and
            // description fields stay reachable.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        return dialog
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grant results are not passed on, so the presenter only learns which request finished.
        presenter.onPermissionResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is dropped; when the result Intent is null, the presenter gets a null Uri.
        presenter.onPhotoPicked(requestCode, data?.data)
    }

    override fun showProgress(show: Boolean)
    {
        requireView().progress_bar_route?.show(show)
    }

    override fun getRouteId(): Long
    {
        // -1 is returned only when the fragment has no arguments bundle at all.
        return arguments?.getLong("bundle_route_id") ?: -1
    }

    override fun setTitle(isNewRoute: Boolean)
    {
        requireView().toolbar?.title = if (isNewRoute)
        {
            getString(R.string.title_new_route)
        }
        else
        {
            getString(R.string.title_edit_route)
        }
    }

    override fun showMakePublic()
    {
        requireView().switch_add_route_public?.show(true)
    }

    override fun pickPhoto()
    {
        // The system document picker lets the user choose any image type, and the chosen Uri comes
        // back through onActivityResult under REQUEST_CODE_PICK_IMAGE.
        Intent(Intent.ACTION_OPEN_DOCUMENT).run {
            type = "image/*"
            startActivityForResult(this, REQUEST_CODE_PICK_IMAGE)
        }
    }

    override fun requestStoragePermission()
    {
        // The answer arrives in onRequestPermissionsResult, which passes the request code on to
        // the presenter.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                           REQUEST_CODE_PERMISSION_STORAGE)
    }

    override fun setPhoto(photoUrl: String, fallbackUrl: String?)
    {
        view?.run {
            image_add_route?.run {
                show(true)
                // If photoUrl fails to load, Glide runs a second request for fallbackUrl as the
                // error image.
                GlideApp.with(this@RouteAddFragment)
                    .load(photoUrl)
                    .error(GlideApp.with(this@RouteAddFragment).load(fallbackUrl))
                    .into(this)

                // Once a photo is set, the add button and top image are hidden and
                // image_add_route_new is shown; that view also calls onPickPhoto, so tapping it
                // replaces the photo.
                view?.button_add_route_image?.show(false)
                view?.image_add_route_top?.show(false)
                view?.image_add_route_new?.show(true)
            }
        }
    }

    override fun setName(name: String?)
    {
        requireView().edit_add_route_name?.setText(name)
    }

    override fun setDescription(description: String?)
    {
        view?.edit_add_route_description?.setText(description)
    }

    override fun setPublicToggle(isPublic: Boolean)
    {
        view?.switch_add_route_public?.isChecked = isPublic
    }

    override fun getFileName(uri: Uri): String
    {
        // A new FileUtil is made for each call and given the host activity, which is null if the
        // fragment is detached.
        return FileUtil().getFileName(uri, activity)
    }

    override fun editRoute(id: Long)
    {
        // Opens the details screen with the edit-trigger flag set; because the request code is
        // negative, no result is delivered back to this fragment.
        startActivityForResult(Intent(activity, RouteDetailsActivity::class.java).apply {
            putExtra("bundle_route_id", id)
            putExtra("bundle_route_trigger_edit", true)
        }, -1)
    }

    override fun broadcastItemChanged(routeId: Long)
    {
        // The route update carries the id, while the waypoints refresh that follows is sent with
        // no extras.
        context?.broadcast("action_update_route") {
            putExtra("bundle_route_id", routeId)
        }

        context?.broadcast("action_update_waypoints")
    }

    override fun broadcastItemDeleted(routeId: Long)
    {
        context?.broadcast("action_delete_route_mine") {
            putExtra("bundle_route_id", routeId)
        }
    }

    override fun broadcastItemAdded(routeId: Long)
    {
        context?.broadcast("action_add_route_mine") {
            putExtra("bundle_route_id", routeId)
        }
    }

    override fun showPermissionError()
    {
        activity?.snack(R.string.error_storage_permission)
    }

    override fun showNameError(message: String?)
    {
        // A null message shows nothing.
        message?.let { message ->
            context?.toast(message)
        }
    }

    override fun showDeletePrompt()
    {
        // Only the positive button calls onDeleteConfirm; cancel just closes the prompt. Nothing
        // appears if the fragment has no context.
        context?.let { context ->
            AlertDialog.Builder(context).setMessage(R.string.message_route_delete)
                                        .setNegativeButton(R.string.button_cancel, null)
                                        .setPositiveButton(R.string.button_delete) { dialog, which ->
                presenter.onDeleteConfirm()
            }.show()
        }
    }

    override fun showDelete()
    {
        view?.edit_add_route_delete?.visibility = View.VISIBLE
    }

    override fun broadcastRefreshRoutes()
    {
        // Unlike the per-route broadcasts above, this one carries no route id.
        context?.broadcast("action_refresh_routes")
    }
}
