/*
 * Full-screen dialog for editing a vehicle's brand and model, acting as the passive view of a
 * Koin-injected presenter. Toolbar close and save, clicks on the brand field and every model text
 * change are forwarded to the presenter. The presenter pushes back the brand list, the selected
 * brand, the model text, progress and the outcome. The starting brand id and model come from the
 * fragment arguments. On success the target fragment receives RESULT_OK, and exit closes the brand
 * popup and the dialog, then broadcasts action_vehicle_edit_finish.
 */
package com.welsalor.freeontour.main.profile.vehicle

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow
import androidx.fragment.app.DialogFragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.createPopupWindow
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.toast
import kotlinx.android.synthetic.main.fragment_edit_vehicle.view.*
import org.koin.android.ext.android.inject

class VehicleEditFragment: BaseDialogFragment(), VehicleEditMvp.View {
    override val presenter: VehicleEditMvp.Presenter by inject()
    /**
     * Created once by setBrands and reused afterwards; it is anchored to the brand field and
     * dismissed in exit so it does not outlive the dialog.
     */
    private var popupBrands: ListPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_vehicle, container, false).apply {
            toolbar.setTitle(R.string.title_add_your_vehicle)
            toolbar.setNavigationIcon(R.drawable.ic_close)
            toolbar.setNavigationOnClickListener {
                presenter.onClose()
            }
            toolbar.inflateMenu(R.menu.menu_save)
            toolbar.menu.findItem(R.id.action_save).setTitle(R.string.button_save)
            // The Boolean from presenter.onSave() becomes the listener's result, telling the
            // toolbar whether the menu click was handled.
            toolbar.setOnMenuItemClickListener {
                presenter.onSave()
            }
            edit_brand.setOnClickListener {
                presenter.onBrandsClicked()
            }
            edit_model.afterTextChanged {
                presenter.onModelChanged(it)
            }
            edit_model.clearFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here rather than in onCreateView means the inflated views already exist when
        // the presenter calls setters that look them up through view.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must be called before adding content
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun exit() {
        popupBrands?.dismiss()
        dismiss()

        context?.broadcast("action_vehicle_edit_finish")
    }

    override fun showProgress(show: Boolean) {
        view?.progress_bar_brand?.show(show)
    }

    override fun getBrandId(): Int? {
        // If the key is absent getInt returns -1 rather than null; null comes back only when the
        // fragment has no arguments at all.
        return getArguments()?.getInt("bundle_id", -1)
    }

    override fun getModel(): String? {
        return getArguments()?.getString("bundle_model")
    }

    override fun setBrands(brands: List<String>) {
        if (popupBrands != null) { // Already created
            return
        }

        popupBrands = context?.createPopupWindow(view?.edit_brand, brands) {
            presenter.onBrandChanged(it)
        }
    }

    override fun setBrand(name: String) {
        view?.edit_brand?.setText(name)
    }

    override fun setModel(model: String) {
        view?.edit_model?.setText(model)
    }

    override fun showBrandsDropdown() {
        popupBrands?.show()
    }

    override fun setSuccess() {
        // Sends an empty Intent, so only the result code tells the target that the save succeeded;
        // nothing is delivered when there is no target fragment.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
    }

    override fun showError() {
        context?.toast(R.string.error_brands)
    }
}
