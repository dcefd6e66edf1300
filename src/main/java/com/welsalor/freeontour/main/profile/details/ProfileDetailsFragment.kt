/*
 * Shows the user's profile: member card, vehicle, favorites, and entries for settings,
 * reservations, help, the legal page and sign-out. It is the passive side of an MVP pair. Click
 * listeners and broadcast receivers forward events to the injected presenter, which calls the View
 * methods below to toggle sections, fill in card and vehicle data, or navigate. On tablets,
 * navigation mostly replaces the fragment in R.id.container; on phones it opens dialog fragments
 * or activities for result, whose results come back through onActivityResult. Receivers listen
 * only between onStart and onStop, and the presenter is attached only after every listener is
 * wired.
 */
package com.welsalor.freeontour.main.profile.details

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.base.RefreshInterface
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.replaceFragment
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.impressum.ImpressumActivity
import com.welsalor.freeontour.main.profile.card.add.AddCardFragment
import com.welsalor.freeontour.main.profile.card.details.CardFragment
import com.welsalor.freeontour.main.profile.card.edit.EditCardFragment
import com.welsalor.freeontour.main.profile.details.reservations.WebViewFragment
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesActivity
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesTabletFragment
import com.welsalor.freeontour.main.profile.favorites.FavoritesFragment
import com.welsalor.freeontour.main.profile.settings.SettingsActivity
import com.welsalor.freeontour.main.profile.settings.SettingsFragment
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditFragment
import com.welsalor.freeontour.main.profile.vehicle.VehicleFragment
import com.welsalor.freeontour.models.LanguageConfiguration
import com.welsalor.freeontour.utils.REQUEST_CODE_EDIT_VEHICLE
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS
import com.welsalor.freeontour.utils.REQUEST_CODE_UPDATE_FAVORITES
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.appbar.AppBarLayout

import org.koin.android.ext.android.inject

import zendesk.support.guide.HelpCenterActivity

class ProfileDetailsFragment : BaseNetworkFragment(), ProfileDetailsMvp.View, RefreshInterface {

    /**
     * Koin resolves the presenter on first access, and nearly every View method below queries
     * isTablet on it.
     */
    override val presenter: ProfileDetailsMvp.Presenter by inject()
    /**
     * Assigned in showSignOutPrompt; the cancel lambda reads it only after the dialog has been
     * created and shown.
     */
    private lateinit var signOutDialog: AlertDialog

    /**
     * Listens for "action_vehicle_edit" and routes the broadcast exactly like a tap on the vehicle
     * item.
     */
    private val vehicleClickedReceiver = broadcastReceiver { _, _ ->
        presenter.onAddVehicle()
    }

    // 424 is the vehicle edit request code
    private val vehicleEditReceiver = broadcastReceiver { _, _ ->
        presenter.onVehicleEdited(REQUEST_CODE_EDIT_VEHICLE)
        // On tablet this swaps the container to VehicleFragment after the presenter records the
        // edit; on phone it does nothing.
        showMyVehicle()
    }

    /**
     * With no braces, the else binds to the inner if, so phones ignore this broadcast entirely. On
     * tablet with a non-null intent, a true bundle_add_card extra opens the add form; a false or
     * missing extra opens the edit form.
     */
    private val cardClickReceiver = broadcastReceiver { _, intent ->
        if (intent != null && presenter.isTablet())
            if (intent.getBooleanExtra("bundle_add_card", false))
                presenter.onAddCard()
            else
                presenter.onEditCard()
    }

    /**
     * Acts on "action_card_show" only on tablets, where it places CardFragment in the container.
     */
    private val cardShowReceiver = broadcastReceiver { _, _ ->
        if (presenter.isTablet())
            showMyCard()
    }

    // 426 is the settings request code
    private val profileEditReceiver = broadcastReceiver { _, _ ->
        presenter.onSettingsChanged(REQUEST_CODE_SETTINGS, Activity.RESULT_OK)
    }

    /**
     * Reacts to "action_membercard_changed" broadcasts and ignores the intent contents.
     */
    private val membercardReceiver = broadcastReceiver { _, _ ->
        presenter.onMembercardChanged()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swipe gestures end up in refresh(), which this class exposes through RefreshInterface.
        enableSwipeRefresh()
        // The ?. calls let a layout leave out any of these views; a missing view simply gets no
        // listener.
        view.findViewById<Button>(R.id.button_profile_favorites)?.setOnClickListener { presenter.onViewFavorites() }
        view.findViewById<Button>(R.id.button_profile_card_offer)?.setOnClickListener { presenter.onAddCard() }
        view.findViewById<View>(R.id.item_profile_card)?.setOnClickListener { presenter.onEditCard() }
        // The vehicle button and the vehicle item both start the same presenter action.
        view.findViewById<Button>(R.id.button_profile_card_vehicle)?.setOnClickListener { presenter.onAddVehicle() }
        view.findViewById<View>(R.id.item_profile_vehicle)?.setOnClickListener { presenter.onAddVehicle() }
        view.findViewById<TextViewCompat>(R.id.button_profile_settings)?.setOnClickListener { presenter.onOpenSettings() }
        view.findViewById<TextViewCompat>(R.id.button_reservations)?.setOnClickListener { presenter.onOpenReservations() }
        view.findViewById<TextViewCompat>(R.id.button_profile_help)?.setOnClickListener { presenter.onOpenHelp() }
        view.findViewById<TextViewCompat>(R.id.button_profile_sign_out)?.setOnClickListener { presenter.onSignOutClicked() }
        view.findViewById<TextViewCompat>(R.id.button_profile_impressum)?.setOnClickListener { presenter.onImpressumClicked() }
        // Called last so that, when the presenter immediately calls showCard, showBrand and the
        // like, the views and listeners already exist.
        presenter.onAttach(this)
    }

    override fun refresh() {
        // Delegates reloading to the presenter, which pushes fresh data back through the show
        // methods.
        presenter.refreshData()
    }

    override fun onStart() {
        super.onStart()
        // Each receiver is bound to its own action string. Registering here and unregistering in
        // onStop keeps broadcasts from reaching the fragment while it is stopped.
        context?.register(vehicleClickedReceiver, "action_vehicle_edit")
        context?.register(cardClickReceiver, "action_card_click")
        context?.register(cardShowReceiver, "action_card_show")
        context?.register(vehicleEditReceiver, "action_vehicle_edit_finish")
        context?.register(profileEditReceiver, "action_settings_edit_finish")
        context?.register(membercardReceiver, "action_membercard_changed")
    }

    override fun onStop() {
        super.onStop()
        // Every receiver registered in onStart is released here, in the same set, so none stays
        // registered after the fragment stops.
        context?.unregister(vehicleClickedReceiver)
        context?.unregister(cardClickReceiver)
        context?.unregister(cardShowReceiver)
        context?.unregister(vehicleEditReceiver)
        context?.unregister(profileEditReceiver)
        context?.unregister(membercardReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code goes to both presenter hooks and to refreshView, and each acts only
        // on the code it expects; data is ignored.
        presenter.onVehicleEdited(requestCode)
        presenter.onSettingsChanged(requestCode, resultCode)
        refreshView(requestCode)
    }

    /**
     * Returns null while the fragment is detached and has no context.
     */
    override fun getLanguageConfiguration(): LanguageConfiguration? = context?.getLanguageConfigurationFromFile()

    override fun exit() {
        activity?.finish()
    }

    /**
     * The view!! calls in these methods throw if the presenter calls them before onCreateView or
     * after onDestroyView.
     */
    override fun hideCard() {
        view!!.findViewById<FrameLayout>(R.id.divider_profile_offer)?.show(false)
        view!!.findViewById<View>(R.id.layout_profile_card)?.show(false)
    }

    /**
     * Exactly one header shows: the text title on phones, the app bar on tablets. The no-card
     * placeholder replaces the card item.
     */
    override fun showAddCard() {
        view!!.findViewById<TextViewCompat>(R.id.text_profile_card_title)?.setText(R.string.title_offer)
        view!!.findViewById<TextViewCompat>(R.id.text_profile_card_title)?.show(!presenter.isTablet())
        view!!.findViewById<AppBarLayout>(R.id.app_bar_card)?.show(presenter.isTablet())
        view!!.findViewById<View>(R.id.item_profile_no_card)?.show(true)
        view!!.findViewById<View>(R.id.item_profile_card)?.show(false)
    }

    /**
     * Reuses showCard with placeholder number and expiry strings from resources, then shows the
     * grey overlay. The order matters, because showCard hides that overlay.
     */
    override fun showUnactivatedCard(logo: String?, name: String) {
        val number = getString(R.string.membercard_default_number)
        val expiry = getString(R.string.membercard_default_expiry)
        showCard(logo, number, name, expiry)
        view!!.findViewById<View>(R.id.item_profile_card)?.findViewById<View>(R.id.profile_card_greyed_out)?.show(true)
        view!!.findViewById<View>(R.id.item_profile_card)?.show(true)
        view!!.findViewById<FrameLayout>(R.id.divider_profile_offer)?.show(true)
    }

    /**
     * Puts the layout into the has-card state: it hides the placeholder, clears the grey overlay
     * and fills number, name and expiry before loading the brand logo.
     */
    override fun showCard(logo: String?, number: String, name: String, expiry: String) {
        view!!.findViewById<TextViewCompat>(R.id.text_profile_card_title)?.setText(R.string.title_customer_card)
        view!!.findViewById<TextViewCompat>(R.id.text_profile_card_title)?.show(!presenter.isTablet())
        view!!.findViewById<AppBarLayout>(R.id.app_bar_card)?.show(presenter.isTablet())
        view!!.findViewById<View>(R.id.item_profile_no_card)?.show(false)
        view!!.findViewById<View>(R.id.item_profile_card)?.show(true)
        view!!.findViewById<View>(R.id.item_profile_card)?.findViewById<View>(R.id.profile_card_greyed_out)?.show(false)
        view!!.findViewById<View>(R.id.item_profile_card)?.findViewById<TextViewCompat>(R.id.text_profile_card_number)?.text = number
        view!!.findViewById<View>(R.id.item_profile_card)?.findViewById<TextViewCompat>(R.id.text_profile_card_name)?.text = name
        view!!.findViewById<View>(R.id.item_profile_card)?.findViewById<TextViewCompat>(R.id.text_profile_card_expiry)?.text = expiry
        view!!.findViewById<View>(R.id.item_profile_card)?.findViewById<ImageView>(R.id.image_profile_card_brand)?.let {
            // GlideApp.with(this) ties the request to this fragment's lifecycle, so the load is
            // cancelled when the fragment is stopped or destroyed.
            GlideApp.with(this)
                    .load(logo)
                    .fitCenter()
                    .placeholder(0)
                    .error(0)
                    .into(it)
        }
        view!!.findViewById<View>(R.id.item_profile_card)?.show(true)
        view!!.findViewById<FrameLayout>(R.id.divider_profile_offer)?.show(true)
    }

    override fun showAddBrand() {
        view!!.findViewById<View>(R.id.item_profile_no_vehicle)?.show(true)
        view!!.findViewById<View>(R.id.item_profile_vehicle)?.show(false)
    }

    /**
     * Shows the vehicle item in place of the add-vehicle placeholder, then fills brand, model and
     * brand image from the given values.
     */
    override fun showBrand(url: String?, brand: String?, model: String?) {
        view!!.findViewById<View>(R.id.item_profile_no_vehicle)?.show(false)
        view!!.findViewById<View>(R.id.item_profile_vehicle)?.show(true)
        view!!.findViewById<View>(R.id.item_profile_vehicle)?.findViewById<TextViewCompat>(R.id.text_profile_card_vehicle_brand)?.text = brand
        view!!.findViewById<View>(R.id.item_profile_vehicle)?.findViewById<TextViewCompat>(R.id.text_profile_card_vehicle_model)?.text = model
        view!!.findViewById<View>(R.id.item_profile_vehicle)?.findViewById<ImageView>(R.id.image_profile_card_vehicle_brand)?.let {
            GlideApp.with(this)
                    .load(url)
                    .placeholder(0)
                    .error(0)
                    .into(it)
        }
    }

    override fun requestStoragePermission() {
        // The grant result comes back through the fragment permission callback under
        // REQUEST_CODE_PERMISSION_STORAGE.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_PERMISSION_STORAGE)
    }

    override fun showFavorites() {
        // Tablets go straight to the full list. Phones embed a horizontal FavoritesFragment in the
        // profile's own favorites container.
        if (presenter.isTablet()) openAllFavorites()
        else replaceFragment(R.id.container_profile_favorites, FavoritesFragment().addToBundle("bundle_horizontal", true))
    }

    // 429 is the all-favorites request code, handled in refreshView
    override fun openAllFavorites() {
        // Only the phone path yields a result. refreshView uses it to rebuild this fragment; the
        // tablet path returns none.
        if (presenter.isTablet()) replaceFragment(R.id.container, AllFavoritesTabletFragment())
        else startActivityForResult(Intent(activity, AllFavoritesActivity::class.java), REQUEST_CODE_UPDATE_FAVORITES)
    }

    override fun openImpressumScreen() {
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result is delivered.
        startActivityForResult(Intent(activity, ImpressumActivity::class.java), -1)
    }

    override fun showAddCardForm() {
        // Tablets swap the main container. Phones show the form as a dialog through
        // fragmentManager!!, which throws if this fragment is detached.
        if (presenter.isTablet()) {
            replaceFragment(R.id.container, AddCardFragment())
        } else {
            val addCardFragment = AddCardFragment()
            addCardFragment.show(fragmentManager!!, null)
        }
    }

    override fun showEditCardForm() {
        if (presenter.isTablet()) {
            replaceFragment(R.id.container, EditCardFragment())
        } else {
            val editCardFragment = EditCardFragment()
            editCardFragment.show(fragmentManager!!, null)
        }
    }

    override fun showVehicleForm(brandId: Int, model: String) {
        val editVehicleFragment = VehicleEditFragment()
        // The brand id and model reach the form under bundle_id and bundle_model. The first
        // addToBundle result is discarded, so the chain relies on it returning the same fragment.
        editVehicleFragment.addToBundle("bundle_id", brandId).addToBundle("bundle_model", model)
        if (presenter.isTablet()) replaceFragment(R.id.container, editVehicleFragment)
        else editVehicleFragment.apply {
            // The target fragment and request code give the phone dialog a way to report back to
            // this fragment; the tablet path sets no target.
            setTargetFragment(this@ProfileDetailsFragment, REQUEST_CODE_EDIT_VEHICLE)
            show(this@ProfileDetailsFragment.fragmentManager!!, null)
        }
    }

    override fun openSettings() {
        // Phone results arrive as REQUEST_CODE_SETTINGS in onActivityResult. On tablet, the
        // "action_settings_edit_finish" broadcast triggers the same presenter call with RESULT_OK.
        if (presenter.isTablet()) replaceFragment(R.id.container, SettingsFragment())
        else startActivityForResult(Intent(activity, SettingsActivity::class.java), REQUEST_CODE_SETTINGS)
    }

    override fun openHelp() {
        // Returns silently when detached, because the help center needs a context to start.
        val context = context ?: return
        HelpCenterActivity.builder().show(context)
    }

    override fun showPermissionError() {
        activity?.snack(R.string.error_storage_permission)
    }

    override fun onAvatarError() {
        activity?.snack(R.string.error_avatar)
    }

    override fun showSignOutPrompt() {
        val context = context ?: return
        // Confirming passes control to the presenter; cancelling only dismisses the dialog.
        signOutDialog = AlertDialog.Builder(context)
                .setMessage(R.string.message_sign_out)
                .setNegativeButton(R.string.button_cancel) { _, _ -> signOutDialog.dismiss() }
                .setPositiveButton(R.string.button_sign_out) { _, _ -> presenter.onSignOutConfirm() }
                .create()
        signOutDialog.show()
    }

    override fun restartApp() {
        val intent = Intent(activity, MainActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
            // MainActivity starts fresh as the task root. The -1 code again means no result.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivityForResult(intent, -1)
    }

    override fun showMyVehicle() {
        // Has an effect only on tablet; on phone the vehicle data stays in the profile layout.
        if (presenter.isTablet()) replaceFragment(R.id.container, VehicleFragment())
    }

    override fun showMyCard() {
        if (presenter.isTablet()) replaceFragment(R.id.container, CardFragment())
    }

    override fun loadUrl(url: String) {
        // The tablet web view gets an empty title, the phone dialog gets the reservations title.
        // The activity check keeps getString and fragmentManager from running while detached.
        if (presenter.isTablet())
            replaceFragment(R.id.container, WebViewFragment.newInstance("", url))
        else if (activity != null) {
            val webViewFragment = WebViewFragment.newInstance(getString(R.string.reservations), url)
            webViewFragment.show(fragmentManager!!, null)
        }
    }

    private fun refreshView(requestCode: Int) {
        // Only a return from the phone favorites screen triggers this. Detaching and reattaching
        // in one transaction destroys and recreates the view, which runs onViewCreated again and
        // re-attaches the presenter.
        if (requestCode == REQUEST_CODE_UPDATE_FAVORITES) {
            fragmentManager?.beginTransaction()?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // With reordering allowed, the detach and attach in one transaction could be
                    // collapsed into no change; turning it off keeps the view rebuild.
                    setReorderingAllowed(false)
                }
                detach(this@ProfileDetailsFragment)
                attach(this@ProfileDetailsFragment)
                commit()
            }
        }
    }
}
