/*
 * Shows the profile's vehicle card. It switches between a no-vehicle placeholder and a filled card
 * with brand, model and logo. The card item, the toolbar edit action and the card button each call
 * onEditVehicle(true) on the presenter, which is injected by Koin. The presenter answers through
 * showAddBrand, showBrand or showVehicleForm. The last of these either broadcasts an edit action
 * or opens VehicleEditFragment with the current brand id and model, set to report its result back
 * to this fragment.
 */
package com.welsalor.freeontour.main.profile.vehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.utils.REQUEST_CODE_EDIT_VEHICLE
import com.welsalor.freeontour.views.TextViewCompat
import org.koin.android.ext.android.inject

class VehicleFragment : BaseFragment(), VehicleMvp.View {

    override val presenter: VehicleMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_vehicle, container, false)

    @Suppress("LocalVariableName")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val item_profile_vehicle_from_fragment = view.findViewById<View>(R.id.item_profile_vehicle_from_fragment)
        item_profile_vehicle_from_fragment?.setOnClickListener {
            presenter.onEditVehicle(true)
        }

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The tablet toolbar's menu is cleared before menu_vehicle is inflated, so showing this
        // screen again does not stack duplicate items. Only the edit item triggers an action, but
        // every click is reported as handled.
        activity?.findViewById<Toolbar>(R.id.toolbar_tablet)?.menu?.clear()
        activity?.findViewById<Toolbar>(R.id.toolbar_tablet)?.inflateMenu(R.menu.menu_vehicle)
        activity?.findViewById<Toolbar>(R.id.toolbar_tablet)?.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_edit) presenter.onEditVehicle(true)
            true
        }

        val button_profile_card_vehicle = view.findViewById<Button>(R.id.button_profile_card_vehicle)
        button_profile_card_vehicle?.setOnClickListener {
            presenter.onEditVehicle(true)
        }

        // Attached only after all listeners are set, so the presenter can call back into a fully
        // wired view.
        presenter.onAttach(this)
    }

    override fun showAddBrand() {
        view?.findViewById<View>(R.id.item_profile_no_vehicle_from_fragment)?.show(true)
        view?.findViewById<View>(R.id.item_profile_vehicle_from_fragment)?.show(false)
    }

    /**
     * Hides the placeholder and shows the card before filling it, then loads the logo URL with
     * Glide into the card image.
     */
    override fun showBrand(url: String?, brand: String?, model: String?) {
        view?.findViewById<View>(R.id.item_profile_no_vehicle_from_fragment)?.show(false)
        view?.findViewById<View>(R.id.item_profile_vehicle_from_fragment)?.show(true)

        view?.findViewById<View>(R.id.item_profile_vehicle_from_fragment)
                ?.apply {

                    this.findViewById<TextViewCompat>(R.id.text_profile_card_vehicle_brand)
                            ?.text = brand
                    this.findViewById<TextViewCompat>(R.id.text_profile_card_vehicle_model)
                            ?.text = model

                    this.findViewById<ImageView>(R.id.image_profile_card_vehicle_brand)?.let {
                        GlideApp.with(this@VehicleFragment)
                                .load(url)
                                .placeholder(0)
                                .error(0)
                                .into(it)
                    }
                }
    }

    /**
     * When broadcastEdit is true, only the action_vehicle_edit broadcast is sent and no form
     * opens. Otherwise the brand id and model go into the new fragment's arguments under bundle_id
     * and bundle_model. Its target fragment and REQUEST_CODE_EDIT_VEHICLE route its result back
     * here.
     */
    override fun showVehicleForm(brandId: Int, model: String, broadcastEdit: Boolean) {
        if (broadcastEdit) {
            context?.broadcast("action_vehicle_edit")
        } else {
            VehicleEditFragment()
                    .addToBundle("bundle_id", brandId)
                    .addToBundle("bundle_model", model)
                    .apply {
                        setTargetFragment(this@VehicleFragment, REQUEST_CODE_EDIT_VEHICLE)
                        // fragmentManager is asserted non-null, so this branch needs the fragment
                        // to be attached.
                        show(this@VehicleFragment.fragmentManager!!, null)
                    }
        }
    }
}
