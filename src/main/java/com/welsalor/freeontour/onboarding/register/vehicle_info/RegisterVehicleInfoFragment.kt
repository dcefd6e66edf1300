/*
 * Runs the vehicle step of registration, where the user picks a brand from a list, types a model
 * and picks a vehicle type. It forwards each click and text change to the injected presenter and
 * shows the results the presenter sends back. The type popup is built on first use, while the
 * brand popup is built only once a brand list arrives. Both continue and skip replace the
 * container with the preferences screen. That screen gets the arguments bundle after the presenter
 * has added to it.
 */
package com.welsalor.freeontour.onboarding.register.vehicle_info

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.createPopupWindow
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.network.model.ApiBrand
import com.welsalor.freeontour.onboarding.register.preferences.RegisterPreferencesFragment
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import org.koin.android.ext.android.inject

class RegisterVehicleInfoFragment : BaseFragment(), RegisterVehicleInfoMvp.View {

    override val presenter: RegisterVehicleInfoMvp.Presenter by inject()
    /**
     * Stays null until onBrandsSuccess supplies a list, so showBrandsDropdown does nothing before
     * then.
     */
    private var popupBrands: ListPopupWindow? = null
    /**
     * Created on the first showTypeDropdown call and reused afterwards.
     */
    private var popupType: ListPopupWindow? = null
    /**
     * Holds the fragment arguments captured in onViewCreated; openNextFragment navigates only when
     * this is non-null.
     */
    private var bundle: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_vehicle_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bundle = arguments
        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.button_register)
        // The back icon is tinted black by multiplying its colors with black through PorterDuff.
        val upArrow = ContextCompat.getDrawable(context!!, R.drawable.zui_ic_back)
        upArrow?.setColorFilter(
            ContextCompat.getColor(context!!, android.R.color.black),
            PorterDuff.Mode.MULTIPLY
        )
        view.findViewById<Toolbar>(R.id.toolbar).navigationIcon = upArrow
        // Toolbar back delegates to exit, which hands over to the activity's back handling.
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { exit() }
        requireView().findViewById<EditText>(R.id.edit_brand)
            .setOnClickListener { presenter.onBrandsClicked() }
        requireView().findViewById<EditText>(R.id.edit_model)
            .afterTextChanged { presenter.onModelChanged(it) }
        requireView().findViewById<EditText>(R.id.edit_type)
            .setOnClickListener { presenter.onTypeClicked() }
        // Continue and skip share openNextFragment, so skipping still passes on whatever the
        // presenter adds to the bundle.
        requireView().findViewById<TextViewCompat>(R.id.button_continue)
            .setOnClickListener { openNextFragment() }
        requireView().findViewById<TextViewCompat>(R.id.button_skip)
            .setOnClickListener { openNextFragment() }
        // The presenter is attached only after every listener above is wired.
        presenter.onAttach(this)
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun showTypeDropdown() {
        // If the context is missing, no popup is created and the show call below does nothing.
        if (popupType == null) {
            context?.let {
                popupType = it.createPopupWindow(
                    requireView().findViewById<EditText>(R.id.edit_type),
                    resources.getStringArray(R.array.vehicle_type)
                ) { position ->
                    presenter.onTypeChanged(position)
                }
            }
        }
        popupType?.show()
    }

    override fun onTypeError(text: String?) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_type).error = text
    }

    /**
     * The position indexes the same vehicle_type array that fills the popup, so it must lie within
     * that array's bounds.
     */
    override fun setType(position: Int) {
        requireView().findViewById<EditText>(R.id.edit_type).setText(resources.getStringArray(R.array.vehicle_type)[position])
    }

    override fun exit() {
        activity?.onBackPressed()
    }

    /**
     * Enables the brand field and continue button, hides the brand spinner and builds the brand
     * popup; each view is null-checked before use.
     */
    override fun onBrandsSuccess(brands: List<ApiBrand>) {
        if (requireView().findViewById<EditText>(R.id.edit_brand) != null) {
            requireView().findViewById<EditText>(R.id.edit_brand).isEnabled = true
        }
        if (requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar_brand) != null) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar_brand).visibility =
                View.GONE
        }

        setBrandsDropdown(brands)
        if (requireView().findViewById<TextViewCompat>(R.id.button_continue) != null) {
            requireView().findViewById<TextViewCompat>(R.id.button_continue).isEnabled = true
        }
    }

    /**
     * Disables the brand field and hides its spinner, leaving brands unselectable until a retry
     * succeeds.
     */
    override fun onBrandsError() {
        if (requireView().findViewById<EditText>(R.id.edit_brand) != null) {
            requireView().findViewById<EditText>(R.id.edit_brand).isEnabled = false
        }
        if (requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar_brand) != null) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar_brand).visibility =
                View.GONE
        }
        // The snackbar is indefinite, so it stays up until dismissed; its retry action asks the
        // presenter for brands again.
        activity?.findViewById<View>(android.R.id.content)?.let {
            Snackbar.make(it, R.string.error_brands, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_retry) {
                    presenter.getBrands()
                }
                .show()
        }
    }

    override fun onNetworkError() {
        activity?.snack(R.string.error_no_internet)
    }

    override fun setBrand(brandName: String) {
        requireView().findViewById<EditText>(R.id.edit_brand).setText(brandName)
    }

    override fun showBrandsDropdown() {
        popupBrands?.show()
    }

    /**
     * Only the first non-null list builds the popup; a later list, for example from a second
     * successful retry, is ignored. Entries are brand names in list order, so the position passed
     * to onBrandChanged matches the index in the brands list.
     */
    private fun setBrandsDropdown(brands: List<ApiBrand>?) {
        if (popupBrands == null && brands != null) {
            popupBrands = context?.createPopupWindow(requireView().findViewById<EditText>(R.id.edit_brand),
                brands.map { it.name }.toTypedArray()
            ) { position ->
                presenter.onBrandChanged(position)
            }
        }
    }

    /**
     * Either popup may still be null; the safe calls skip it.
     */
    override fun dismissPopups() {
        popupBrands?.dismiss()
        popupType?.dismiss()
    }

    /**
     * Sets the error on the brand layout and moves focus there so the field is brought to the
     * user.
     */
    override fun onBrandError(message: String?) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_brand).error = message
        requireView().findViewById<TextInputLayout>(R.id.text_input_brand).requestFocus()
    }

    override fun onModelError(message: String?) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_model).error = message
        requireView().findViewById<TextInputLayout>(R.id.text_input_model).requestFocus()
    }

    /**
     * Does nothing unless both the fragment manager and the captured arguments exist. It replaces
     * the container under a tag and adds the change to the back stack, so back returns to this
     * screen.
     */
    private fun openNextFragment() {
        if (fragmentManager != null && bundle != null) {
            fragmentManager!!.beginTransaction()
                .replace(
                    R.id.container,
                    RegisterPreferencesFragment().apply {
                        // The presenter receives the original arguments and its returned bundle
                        // becomes the next screen's arguments.
                        arguments = this@RegisterVehicleInfoFragment.presenter.addToBundle(bundle!!)
                    },
                    REGISTER_PREFERENCES_FRAGMENT
                )
                .addToBackStack(null)
                .commit()
        }
    }
}
