/*
 * Shows a full-screen dialog with four checkboxes and a save action for choosing waypoint kinds,
 * and hands every user action to the injected presenter. The filter to edit is read from the
 * fragment arguments, and once the view exists the presenter is attached and pushes its flags back
 * into the checkboxes. On save the presenter has this fragment broadcast the filter under the same
 * extra key and then dismiss itself.
 */
package com.welsalor.freeontour.main.routes.waypoint.filter

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.broadcast
import org.koin.android.ext.android.inject

class WaypointFilterFragment : BaseDialogFragment(), WaypointFilterMvp.View {

    override val presenter: WaypointFilterMvp.Presenter by inject()

    /**
     * Null when no arguments were set or the key is absent, in which case the presenter falls back
     * to all flags on.
     */
    override val filters: WaypointFilter? get() = arguments?.getParcelable("bundle_waypoint_filter")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_waypoint_filter, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.title_waypoint_filter)
            setNavigationIcon(R.drawable.ic_close)
            setNavigationOnClickListener { presenter.onClose() }
            inflateMenu(R.menu.menu_save)
            menu.findItem(R.id.action_save).setTitle(R.string.button_save)
            // Any menu item click saves, and the presenter's true result marks the click as
            // handled.
            setOnMenuItemClickListener {
                presenter.onSave()
            }
        }
        // These listeners also fire when the presenter sets a box in code and its state changes,
        // writing the same value back into the presenter's filter.
        view.findViewById<CheckBox>(R.id.check_waypoint_filter_addresses).setOnCheckedChangeListener { _, isChecked ->
            presenter.onAddressesToggled(isChecked)
        }
        view.findViewById<CheckBox>(R.id.check_waypoint_filter_campings).setOnCheckedChangeListener { _, isChecked ->
            presenter.onCampingssToggled(isChecked)
        }
        view.findViewById<CheckBox>(R.id.check_waypoint_filter_pitches).setOnCheckedChangeListener { _, isChecked ->
            presenter.onPitchesToggled(isChecked)
        }
        view.findViewById<CheckBox>(R.id.check_waypoint_filter_partners).setOnCheckedChangeListener { _, isChecked ->
            presenter.onPartnersToggled(isChecked)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here rather than in onCreate means the view is already set, so the check calls
        // can reach the checkboxes.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun exit() {
        dismiss()
    }

    /**
     * Receivers of this action read the filter from the same key that the fragment arguments use.
     */
    override fun broadcastFilters(filter: WaypointFilter) {
        context?.broadcast("action_filter_waypoints") {
            putExtra("bundle_waypoint_filter", filter)
        }
    }

    override fun checkAddresses(checked: Boolean) {
        view?.findViewById<CheckBox>(R.id.check_waypoint_filter_addresses)?.isChecked = checked
    }

    override fun checkCampings(checked: Boolean) {
        view?.findViewById<CheckBox>(R.id.check_waypoint_filter_campings)?.isChecked = checked
    }

    override fun checkPitches(checked: Boolean) {
        view?.findViewById<CheckBox>(R.id.check_waypoint_filter_pitches)?.isChecked = checked
    }

    override fun checkPartners(checked: Boolean) {
        view?.findViewById<CheckBox>(R.id.check_waypoint_filter_partners)?.isChecked = checked
    }

}
