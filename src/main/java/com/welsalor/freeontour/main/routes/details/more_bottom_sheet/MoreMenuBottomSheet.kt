/*
 * Shows a bottom sheet menu with copy and delete actions for a route, passes the chosen action to
 * the host activity through MoreMenuBottomSheetInterface, then dismisses itself. Click listeners
 * are set first. Then the injected presenter is attached, and init receives the own-route flag
 * from the arguments. The presenter may then call back setDeleteVisible to reveal the delete row.
 * The dialog is forced into the expanded state whenever it is shown.
 */
package com.welsalor.freeontour.main.routes.details.more_bottom_sheet

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.show
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

class MoreMenuBottomSheet : BottomSheetDialogFragment(), MoreMenuBottomSheetMvp.View {
    val presenter: MoreMenuBottomSheetMvp.Presenter by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_menu_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayoutCompat>(R.id.holder_copy)?.setOnClickListener { onCopyClick() }
        requireView().findViewById<LinearLayoutCompat>(R.id.holder_delete)?.setOnClickListener { onDeleteClick() }
        presenter.onAttach(this)

        // Without arguments init is never called, so the delete row keeps whatever visibility the
        // layout gives it.
        arguments?.let {
            presenter.init(it.getBoolean("bundle_is_own_route", false))
        }
    }

    /**
     * The copy request reaches the host only if the activity implements
     * MoreMenuBottomSheetInterface; the sheet is dismissed either way.
     */
    private fun onCopyClick() {
        (activity as? MoreMenuBottomSheetInterface)?.copyRoute()
        exit()
    }

    private fun onDeleteClick() {
        context?.let {
            // Deletion needs confirmation: cancel only closes the alert, while the positive button
            // calls deleteRoute and then dismisses the sheet.
            AlertDialog.Builder(it)
                .setMessage(resources.getString(R.string.message_route_delete))
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_delete) { _, _ ->
                    (activity as? MoreMenuBottomSheetInterface)?.deleteRoute()
                    exit()
                }.show()
        }
    }


    override fun setDeleteVisible() {
        requireView().findViewById<LinearLayoutCompat>(R.id.holder_delete)?.show(true)
    }

    override fun exit() {
        dismiss()
    }

    override fun context(): Context? {
        return context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Open the sheet fully expanded
        dialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as? BottomSheetDialog
            // design_bottom_sheet is the Material container that holds the inflated content, and
            // its behavior controls whether the sheet is collapsed or expanded.
            val sheet = bottomSheetDialog?.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }
}
