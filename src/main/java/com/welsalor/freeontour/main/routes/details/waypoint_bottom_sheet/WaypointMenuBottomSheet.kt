/*
 * Shows a bottom-sheet menu of actions for one route waypoint and passes the chosen action to the
 * hosting parent fragment. When the view is created, each menu row gets a click listener that
 * calls the injected presenter. The presenter is then attached and initialised from the fragment
 * arguments. It answers by calling the set...Visible methods to reveal rows and, after a click,
 * one of the open... methods. Those forward the waypoint to the parent through
 * WaypointMenuBottomSheetInterface and then dismiss the sheet, so a parent that does not implement
 * that interface receives nothing.
 */
package com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.getWaypointIcon
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.koin.android.ext.android.inject

class WaypointMenuBottomSheet : BottomSheetDialogFragment(), WaypointMenuBottomSheetMvp.View {

    /**
     * Koin resolves the presenter lazily on first access, which is the onAttach call in
     * onViewCreated.
     */
    val presenter: WaypointMenuBottomSheetMvp.Presenter by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_waypoint_menu_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row only forwards the click; the presenter decides which action runs and with which
        // waypoint.
        view.findViewById<LinearLayout>(R.id.map_container)?.apply {
            setOnClickListener { presenter.onMapClick() }
        }

        view.findViewById<LinearLayout>(R.id.add_in_between_container)?.apply {
            setOnClickListener { presenter.onInsertClick() }
        }

        view.findViewById<LinearLayout>(R.id.place_container)?.apply {
            setOnClickListener { presenter.onPlaceClick() }
        }

        view.findViewById<LinearLayout>(R.id.car_container)?.apply {
            setOnClickListener { presenter.onCarClick() }
        }

        view.findViewById<LinearLayout>(R.id.edit_container)?.apply {
            setOnClickListener { presenter.onEditClick() }
        }

        view.findViewById<LinearLayout>(R.id.delete_container)?.apply {
            setOnClickListener { presenter.onDeleteClick() }
        }

        /**
         * Components base.
         */
        presenter.onAttach(this)
        // Each argument is read by key with a fallback, so a missing bundle or key gives false, -1
        // or a null share token. The arguments are named, so their order here need not match the
        // order in the Presenter declaration.
        presenter.init(
            isOwnRoute = arguments?.getBoolean("bundle_is_own_route") ?: false,
            canSendToCar = arguments?.getBoolean("bundle_can_send_to_car") ?: false,
            isEditMode = arguments?.getBoolean("bundle_edit_mode") ?: false,
            waypointId = arguments?.getLong("bundle_waypoint_id", -1) ?: -1,
            routeId = arguments?.getLong("bundle_route_id", -1) ?: -1,
            shareToken = arguments?.getString("bundle_route_share_token")

        )
    }

    /**
     * WaypointMenuBottomSheetMvp.View.
     */

    override fun setMapVisible() {
        view?.findViewById<LinearLayout>(R.id.map_container)?.show(true)
    }

    override fun setDeleteVisible() {
        view?.findViewById<LinearLayout>(R.id.delete_container)?.show(true)
    }

    /**
     * Camping, pitch and partner all reuse the single place row, swapping its icon and label, so
     * whichever of the three setters runs last decides what the row shows.
     */
    override fun setCampingVisible() {
        view?.findViewById<ImageView>(R.id.place_image)?.apply {
            setImageDrawable(resources.getDrawable(getWaypointIcon("camping"), null))
        }

        view?.findViewById<TextViewCompat>(R.id.place_textview)?.apply {
            text = getString(R.string.button_open_camping_details)
        }

        view?.findViewById<LinearLayout>(R.id.place_container)?.show(true)
    }

    override fun setPitchVisible() {
        view?.findViewById<ImageView>(R.id.place_image)?.apply {
            setImageDrawable(resources.getDrawable(getWaypointIcon("pitch"), null))
        }

        view?.findViewById<TextViewCompat>(R.id.place_textview)?.apply {
            text = getString(R.string.button_open_pitch_details)
        }

        view?.findViewById<LinearLayout>(R.id.place_container)?.show(true)
    }

    override fun setPartnerVisible() {
        view?.findViewById<ImageView>(R.id.place_image)?.apply {
            setImageDrawable(resources.getDrawable(getWaypointIcon("partner"), null))
        }

        view?.findViewById<TextViewCompat>(R.id.place_textview)?.apply {
            text = getString(R.string.button_open_partner_details)
        }

        view?.findViewById<LinearLayout>(R.id.place_container)?.show(true)
    }

    override fun setOpenInCarVisible() {
        view?.findViewById<LinearLayout>(R.id.car_container)?.show(true)
    }

    override fun setEditVisible() {
        view?.findViewById<LinearLayout>(R.id.edit_container)?.show(true)
    }

    override fun setInsertHereVisible() {
        view?.findViewById<LinearLayout>(R.id.add_in_between_container)?.show(true)
    }

    /**
     * If the parent fragment does not implement the interface, the as? cast yields null and the
     * call is skipped, but the sheet is still dismissed.
     */
    override fun openInMap(waypoint: ApiWaypoint?) {
        (parentFragment as? WaypointMenuBottomSheetInterface)?.openInMap(waypoint)
        exit()
    }

    override fun openWaypointAdd(waypoint: ApiWaypoint?) {
        (parentFragment as? WaypointMenuBottomSheetInterface)?.openWaypointAdd(waypoint)
        exit()
    }

    override fun openCamping(waypoint: ApiWaypoint?) {
        // Inside apply the interface has no enableOpenCampingIfAuthorised, so the call resolves to
        // this fragment's own method, which checks authorisation before the parent's openCamping
        // is reached.
        if (parentFragment is WaypointMenuBottomSheetInterface) {
            (parentFragment as? WaypointMenuBottomSheetInterface)?.apply {
                enableOpenCampingIfAuthorised(waypoint)
            }
        } else {
            log("WaypointMenuBottomSheet: parentFragment is not a WaypointInterface")
        }
        // The sheet is dismissed whether the camping details or the onboarding carousel was
        // opened.
        exit()
    }

    /**
     * Deletion needs confirmation: cancel only closes the alert and leaves the sheet open, and
     * with no attached context no alert is shown at all.
     */
    override fun onDelete(waypoint: ApiWaypoint?) {
        context?.let {
            AlertDialog.Builder(it)
                .setMessage(resources.getString(R.string.message_route_delete_waypoint))
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_delete) { _, _ ->
                    (parentFragment as? WaypointMenuBottomSheetInterface)?.deleteWaypoint(waypoint)
                    // The sheet is dismissed only after the parent has been asked to delete the
                    // waypoint.
                    exit()
                }
                .show()
        }
    }

    override fun setMapsGone() {
        view?.findViewById<LinearLayout>(R.id.map_container)?.show(false)
    }

    override fun openPitch(waypoint: ApiWaypoint?) {
        (parentFragment as? WaypointMenuBottomSheetInterface)?.openPitch(waypoint)
        exit()
    }

    override fun openPartner(waypoint: ApiWaypoint?) {
        (parentFragment as? WaypointMenuBottomSheetInterface)?.openPartner(waypoint)
        exit()
    }

    override fun sendToCar(waypoint: ApiWaypoint?) {
        (parentFragment as? WaypointMenuBottomSheetInterface)?.sendToCar(waypoint)
        exit()
    }

    override fun openEdit(waypoint: ApiWaypoint?) {
        (parentFragment as? WaypointMenuBottomSheetInterface)?.openEdit(waypoint)
        exit()
    }

    override fun exit() {
        dismiss()
    }

    override fun context(): Context? {
        return context
    }

    /**
     * Force the bottom sheet to be expanded on open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)
            // The container is looked up by the Material library's own id; if it is not found, the
            // !! throws when the dialog is shown.
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            // Setting the state to expanded on show opens the sheet at full height rather than its
            // peek height, so every revealed row is visible without dragging.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun enableOpenCampingIfAuthorised(waypoint: ApiWaypoint?) {
        // An unauthorised user gets the onboarding carousel instead of the camping details, and
        // the parent is not called.
        if (presenter.isAuthorised().not()) {
            showOnboardingCarousel()
            return
        } else {
            (parentFragment as? WaypointMenuBottomSheetInterface)?.openCamping(waypoint)
        }
    }

    override fun showOnboardingCarousel() {
        // The activity starts from this fragment's context; openCamping then dismisses the sheet.
        startActivity(Intent(context, CarouselActivity::class.java))
    }
}
