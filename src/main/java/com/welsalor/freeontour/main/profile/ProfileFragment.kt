/*
 * Shows the signed-in user's profile screen and acts as the MVP view for an injected presenter:
 * clicks, broadcasts, permission results and activity results are forwarded to the presenter,
 * which calls back into the set/show/open methods to change the UI. It supports two layouts chosen
 * by presenter.isTablet(). On a tablet, sidebar buttons swap content fragments into
 * R.id.container, tracked in currentFragment. On a phone, a two-tab ViewPager holds the profile
 * details and activities, and forms open as dialogs or activities. Broadcast receivers and the
 * phone's app-bar listener are registered in onStart and removed in onStop.
 */
package com.welsalor.freeontour.main.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.base.RefreshInterface
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.logError
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.replaceFragment
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.extensions.visible
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.NavItemInterface
import com.welsalor.freeontour.main.impressum.ImpressumActivity
import com.welsalor.freeontour.main.profile.card.add.AddCardFragment
import com.welsalor.freeontour.main.profile.card.details.CardFragment
import com.welsalor.freeontour.main.profile.card.edit.EditCardFragment
import com.welsalor.freeontour.main.profile.details.ProfileDetailsFragment
import com.welsalor.freeontour.main.profile.details.reservations.WebViewFragment
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesTabletFragment
import com.welsalor.freeontour.main.profile.favorites.FavoritesFragment
import com.welsalor.freeontour.main.profile.notifications.NotificationFragment
import com.welsalor.freeontour.main.profile.settings.SettingsActivity
import com.welsalor.freeontour.main.profile.settings.SettingsFragment
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditFragment
import com.welsalor.freeontour.main.profile.vehicle.VehicleFragment
import com.welsalor.freeontour.models.LanguageConfiguration
import com.welsalor.freeontour.utils.FileUtil
import com.welsalor.freeontour.utils.REQUEST_CODE_EDIT_VEHICLE
import com.welsalor.freeontour.utils.REQUEST_CODE_PERMISSION_STORAGE
import com.welsalor.freeontour.utils.REQUEST_CODE_SETTINGS
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.koin.android.ext.android.inject
import zendesk.support.guide.HelpCenterActivity

/**
 * The fragment registers itself as an AppBarLayout offset listener on phones only, to allow
 * swipe-to-refresh only while the app bar is fully expanded.
 */
class ProfileFragment : BaseNetworkFragment(), ProfileMvp.View, AppBarLayout.OnOffsetChangedListener, NavItemInterface {

    /**
     * Injected lazily through Koin; every branch between the tablet and phone behaviour asks this
     * presenter's isTablet().
     */
    override val presenter by inject<ProfileMvp.Presenter>()
    val firebaseLogging by inject<FirebaseLogging>()
    /**
     * The tablet content fragment most recently put into R.id.container. onSwipeRefresh refreshes
     * it if it implements RefreshInterface, so each tablet open method must assign it before
     * calling replaceFragment.
     */
    private var currentFragment: Fragment = NotificationFragment()

    private val vehicleClickedReceiver = broadcastReceiver { _, intent ->
        presenter.onAddVehicle()
    }
    /**
     * Passes REQUEST_CODE_EDIT_VEHICLE so the presenter takes the same path as an activity result
     * from the phone's vehicle dialog. showMyVehicle then reloads the vehicle pane, but only on a
     * tablet.
     */
    private val vehicleEditReceiver = broadcastReceiver { _, intent ->
        presenter.onVehicleEdited(REQUEST_CODE_EDIT_VEHICLE)
        showMyVehicle()
    }
    /**
     * Acts only on tablets and ignores a null intent. A true "bundle_add_card" extra starts the
     * add flow; a false or missing extra starts the edit flow.
     */
    private val cardClickReceiver = broadcastReceiver { _, intent ->
        if (intent != null && presenter.isTablet()) {
            if (intent.getBooleanExtra("bundle_add_card", false))
                presenter.onAddCard()
            else
                presenter.onEditCard()
        }
    }
    private val cardShowReceiver = broadcastReceiver { _, intent ->
        if (presenter.isTablet())
            showMyCard()
    }
    /**
     * Reuses the phone's SettingsActivity result path by faking REQUEST_CODE_SETTINGS with
     * RESULT_OK.
     */
    private val profileEditReceiver = broadcastReceiver { _, intent ->
        presenter.onSettingsChanged(REQUEST_CODE_SETTINGS, Activity.RESULT_OK)
    }
    private val receiver = broadcastReceiver { _, _ ->
        presenter.onNotificationReceived()
    }
    /**
     * Assigned in showSignOutPrompt before the dialog is shown; the Cancel handler dismisses the
     * dialog through this field.
     */
    private lateinit var signOutDialog: AlertDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Swipe refresh starts disabled. On phones, onOffsetChanged turns it back on once the app
        // bar reports offset 0.
        disableSwipeRefresh()
        // Null-safe calls leave any view that is missing from the inflated layout unwired. The
        // plain and "_tablet" variants of settings, help, sign out and impressum lead to the same
        // presenter calls.
        if (presenter.isTablet()) {
            view.button_profile_card_offer?.setOnClickListener { presenter.onAddCard() }
            view.item_profile_card?.setOnClickListener { presenter.onEditCard() }
            view.item_profile_vehicle?.setOnClickListener { presenter.onAddVehicle() }

            view.button_profile_settings?.setOnClickListener { presenter.onOpenSettings() }
            view.button_profile_help?.setOnClickListener { presenter.onOpenHelp() }
            view.button_profile_sign_out?.setOnClickListener { presenter.onSignOutClicked() }
            view.button_profile_impressum?.setOnClickListener { presenter.onImpressumClicked() }

            view.button_my_vehicle?.setOnClickListener { presenter.onMyVehicleClicked() }

            view.button_profile_favorites_tablet?.setOnClickListener { presenter.onViewFavorites() }

            view.button_my_card?.setOnClickListener { presenter.onMyCardClicked() }
            view.button_activities?.setOnClickListener { presenter.onActivitiesClicked() }
            view.button_profile_reservations?.setOnClickListener { presenter.onReservations() }

            view.button_profile_settings_tablet?.setOnClickListener { presenter.onOpenSettings() }
            view.button_profile_help_tablet?.setOnClickListener { presenter.onOpenHelp() }
            view.button_profile_sign_out_tablet?.setOnClickListener { presenter.onSignOutClicked() }
            view.button_profile_impressum_tablet?.setOnClickListener { presenter.onImpressumClicked() }

            image_profile_change_photo?.setOnClickListener { presenter.changePhoto() }

            activity?.setupToolbar(R.id.toolbar_tablet, getString(R.string.title_my_favorites))
        } else {
            // The phone layout uses a two-page pager with its tabs bound to it; the page index (0
            // profile details, 1 activities) is passed on to the presenter.
            profile_pager?.adapter = PagerAdapter(childFragmentManager)
            profile_tabs?.setupWithViewPager(profile_pager)

            profile_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    presenter.onPageSelected(position)
                }
            })

            toolbar?.setNavigationIcon(R.mipmap.ic_profile_photo)
            toolbar?.setNavigationOnClickListener { presenter.changePhoto() }
            toolbar?.inflateMenu(R.menu.menu_settings)
            // Any menu item opens settings. The listener returns false, so the click is not
            // reported as consumed.
            toolbar?.setOnMenuItemClickListener {
                presenter.onOpenSettings()
                false
            }

            activity?.setupToolbar(R.id.toolbar_name, getString(R.string.hint_profile))
        }
        // Fades between the blurred header and the title as the bar collapses. For example,
        // totalScrollRange 200 and verticalOffset -50 give 0.25: the blur alpha becomes 0.25 and
        // the title alpha 0.75. At full collapse the blur alpha is 1 and the title alpha is 0.
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val offset = Math.abs(verticalOffset.toFloat() / app_bar.totalScrollRange)
                image_toolbar_blur?.alpha = offset
                layout_toolbar_title?.alpha = 1 - offset
            }
        })
        // Called last, so any callbacks the presenter makes at once find the listeners and pager
        // already set up.
        presenter.onAttach(this)
    }

    /**
     * NavItemInterface hook; logs a "profile"/"view" analytics event each time this navigation
     * item is selected.
     */
    override fun onSelect() {
        firebaseLogging.logEvent("profile", "view", Bundle())
    }

    override fun onStart() {
        super.onStart()
        if (!presenter.isTablet()) {
            // Registered only on phones, matching the removal in onStop.
            app_bar.addOnOffsetChangedListener(this)
        }
        // Each receiver is tied to an action string here and must be unregistered in onStop, so
        // adding a receiver means editing both methods.
        context?.register(receiver, "action_new_notification")
        context?.register(vehicleClickedReceiver, "action_vehicle_edit")
        context?.register(cardClickReceiver, "action_card_click")
        context?.register(cardShowReceiver, "action_card_show")
        context?.register(vehicleEditReceiver, "action_vehicle_edit_finish")
        context?.register(profileEditReceiver, "action_settings_edit_finish")
    }

    override fun onStop() {
        super.onStop()
        if (!presenter.isTablet()) {
            app_bar.removeOnOffsetChangedListener(this)
        }
        context?.unregister(receiver)
        context?.unregister(vehicleClickedReceiver)
        context?.unregister(cardClickReceiver)
        context?.unregister(cardShowReceiver)
        context?.unregister(vehicleEditReceiver)
        context?.unregister(profileEditReceiver)
    }

    /**
     * Swipe-to-refresh is allowed only at offset 0, when the app bar is fully expanded. Any scroll
     * away from that disables it, so the refresh gesture does not compete with collapsing the
     * header.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (verticalOffset == 0) {
            enableSwipeRefresh()
        } else {
            disableSwipeRefresh()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the request code is forwarded. The grant results are not passed on, so the
        // presenter has to find out the permission state for itself.
        presenter.onPermissionResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The picker is set up for a single image, so only the first image, if there is one, is
        // handed to the presenter with its request code.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            ImagePicker.getFirstImageOrNull(data)?.let { presenter.onPhotoPicked(requestCode, it) }
        }

        // Both calls run for every result, whatever the request code, so the presenter must ignore
        // codes that are not its own.
        presenter.onVehicleEdited(requestCode)
        presenter.onSettingsChanged(requestCode, resultCode)
    }

    override fun exit() {
        activity?.finish()
    }

    /**
     * A resource avatar is centred without cropping. The blurred header is left unchanged in this
     * overload.
     */
    override fun setPhoto(image: Int) {
        image_toolbar.scaleType = ImageView.ScaleType.CENTER_INSIDE
        GlideApp.with(this)
                .load(image)
                .error(R.drawable.ic_avatar_placeholder)
                .into(image_toolbar)
    }

    /**
     * URL avatars are cropped to fill the view. On phones, a second blurred copy (radius 25) fills
     * the header background, and a blurred placeholder is used if loading fails.
     */
    override fun setPhoto(url: String?) {
        image_toolbar.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideApp.with(this)
                .load(url)
                .error(R.drawable.ic_avatar_placeholder)
                .into(image_toolbar)
        if (!presenter.isTablet()) {
            GlideApp.with(this)
                    .load(url)
                    .transform(BlurTransformation(25))
                    .error(GlideApp.with(this)
                            .load(R.drawable.ic_avatar_placeholder)
                            .transform(BlurTransformation(25)))
                    .into(image_toolbar_blur)
        }
    }

    override fun setName(name: String?) {
        text_toolbar.text = name
    }

    override fun setMemberSince(date: String) {
        text_toolbar_subtitle.text = getString(R.string.member_since, date)
        // The subtitle is hidden when the date string is empty, so "member since" never appears
        // without a date.
        text_toolbar_subtitle.show(date.isNotEmpty())
    }

    /**
     * The section title is shown on phones and the card app bar on tablets; the no-card and card
     * items are toggled as a pair.
     */
    override fun showAddCard() {
        view?.text_profile_card_title?.setText(R.string.title_offer)
        view?.text_profile_card_title?.show(!presenter.isTablet())
        view?.app_bar_card?.show(presenter.isTablet())
        view?.item_profile_no_card?.show(true)
        view?.item_profile_card?.show(false)
    }

    override fun showCard(logo: String?, number: String, name: String, expiry: String) {
        view?.text_profile_card_title?.setText(R.string.title_customer_card)
        view?.text_profile_card_title?.show(!presenter.isTablet())
        view?.app_bar_card?.show(presenter.isTablet())
        view?.item_profile_no_card?.show(false)
        view?.item_profile_card?.show(true)
        view?.item_profile_card?.text_profile_card_number?.text = number
        view?.item_profile_card?.text_profile_card_name?.text = name
        view?.item_profile_card?.text_profile_card_expiry?.text = expiry

        // Loads the card's brand logo into the card item with resource id 0 passed for both the
        // placeholder and the error image.
        view?.item_profile_card?.image_profile_card_brand?.let {
            GlideApp.with(this)
                    .load(logo)
                    .placeholder(0)
                    .error(0)
                    .into(it)
        }
    }

    override fun showAddBrand() {
        view?.item_profile_no_vehicle?.show(true)
        view?.item_profile_vehicle?.show(false)
    }

    /**
     * The no-vehicle and vehicle items are toggled as a pair before the brand and model texts are
     * filled in.
     */
    override fun showBrand(url: String?, brand: String?, model: String?) {
        view?.item_profile_no_vehicle?.show(false)
        view?.item_profile_vehicle?.show(true)
        view?.item_profile_vehicle?.text_profile_card_vehicle_brand?.text = brand
        view?.item_profile_vehicle?.text_profile_card_vehicle_model?.text = model

        view?.item_profile_vehicle?.image_profile_card_vehicle_brand?.let {
            GlideApp.with(this)
                    .load(url)
                    .placeholder(0)
                    .error(0)
                    .into(it)
        }
    }

    /**
     * Updates both the tab badge at index 1 (the activities page) and the standalone badge. A
     * count of zero or less hides the standalone badge; a count of 3 shows "3".
     */
    override fun setNotificationCount(count: Int) {
        profile_tabs?.setBadge(1, count)
        if (count > 0) {
            notification_badge?.visible(true)
            notification_badge?.text = "" + count
        } else {
            notification_badge?.visible(false)
        }
    }

    /**
     * Starts the image picker for one image, with the camera allowed. Its result comes back
     * through onActivityResult, where ImagePicker.shouldHandle claims it.
     */
    override fun pickPhoto() {
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .toolbarFolderTitle("")
                .toolbarImageTitle(resources.getString(R.string.hint_select_image))
                .single()
                .limit(1)
                .showCamera(true)
                .theme(R.style.ef_BaseTheme)
                .enableLog(false)
                .start()
    }

    override fun requestStoragePermission() {
        // The outcome reaches onRequestPermissionsResult under REQUEST_CODE_PERMISSION_STORAGE.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_PERMISSION_STORAGE)
    }

    // Detaching and re-attaching the fragment recreates its view.
    fun refreshFavorites() {
        // Does nothing if the fragment has no fragment manager.
        fragmentManager?.beginTransaction()?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                setReorderingAllowed(false)
            detach(this@ProfileFragment).attach(this@ProfileFragment).commit()
        }
    }

    /**
     * On tablets favorites fill the main container. On phones a FavoritesFragment is placed inside
     * the profile layout's own favorites container.
     */
    override fun showFavorites() {
        if (presenter.isTablet())
            openAllFavorites()
        else
            replaceFragment(R.id.container_profile_favorites, FavoritesFragment())
    }

    /**
     * Tablet only; does nothing on phones.
     */
    override fun openAllFavorites() {
        if (presenter.isTablet()) {
            activity?.setupToolbar(R.id.toolbar_tablet, getString(R.string.title_my_favorites))
            toolbar_tablet?.show(true)
            currentFragment = AllFavoritesTabletFragment()
            replaceFragment(R.id.container, currentFragment)
            updateSelectedStates(button_profile_favorites_tablet)
        }
    }

    override fun openImpressumScreen() {
        val intent = Intent(activity, ImpressumActivity::class.java).apply {

        }
        // A negative request code makes startActivityForResult return no result, so this behaves
        // like startActivity.
        startActivityForResult(intent, -1)
    }

    /**
     * Tablets show the form inline and hide the tablet toolbar. Phones show it as a dialog
     * fragment, and fragmentManager!! throws if the fragment is detached.
     */
    override fun showAddCardForm() {
        val fragment = AddCardFragment()
        if (presenter.isTablet()) {
            toolbar_tablet?.show(false)
            currentFragment = fragment
            replaceFragment(R.id.container, currentFragment)
        } else {
            fragment.show(fragmentManager!!, null)
        }
    }

    override fun showEditCardForm() {
        val fragment = EditCardFragment()
        if (presenter.isTablet()) {
            toolbar_tablet?.show(false)
            currentFragment = fragment
            replaceFragment(R.id.container, currentFragment)
        } else {
            fragment.show(fragmentManager!!, null)
        }
    }

    override fun showVehicleForm(brandId: Int, model: String) {
        val fragment = VehicleEditFragment()
        // The form reads the brand id and model from "bundle_id" and "bundle_model".
        fragment.addToBundle("bundle_id", brandId).addToBundle("bundle_model", model)
        if (presenter.isTablet()) {
            toolbar_tablet?.show(false)
            currentFragment = fragment
            replaceFragment(R.id.container, currentFragment)
        } else {
            // On phones, the target fragment and request code let the dialog report back to this
            // fragment; this lines up with presenter.onVehicleEdited in onActivityResult.
            fragment.setTargetFragment(this, REQUEST_CODE_EDIT_VEHICLE)
            fragment.show(fragmentManager!!, null)
        }
    }

    /**
     * Tablets swap SettingsFragment into the container. Phones start SettingsActivity, whose
     * result reaches presenter.onSettingsChanged through onActivityResult.
     */
    override fun openSettings() {
        if (presenter.isTablet()) {
            toolbar_tablet?.show(true)
            currentFragment = SettingsFragment()
            replaceFragment(R.id.container, currentFragment)
            updateSelectedStates(button_profile_settings_tablet)
        } else {
            val intent = Intent(activity, SettingsActivity::class.java).apply {

            }
            startActivityForResult(intent, REQUEST_CODE_SETTINGS)
        }
    }

    override fun openHelp() {
        // Opens the Zendesk help center; nothing happens without a context.
        context?.let {
            HelpCenterActivity.builder().show(it)
        }
    }

    override fun showMyVehicle() {
        if (presenter.isTablet()) {
            toolbar_tablet?.show(true)
            currentFragment = VehicleFragment()
            replaceFragment(R.id.container, currentFragment)
            updateSelectedStates(button_my_vehicle)
        }
    }

    override fun showMyCard() {
        if (presenter.isTablet()) {
            toolbar_tablet?.show(false)
            currentFragment = CardFragment()
            replaceFragment(R.id.container, currentFragment)
            updateSelectedStates(button_my_card)
        }
    }

    /**
     * Posts to the UI thread, so the presenter may call this from any thread; the fragment
     * transaction and view updates then run on the main thread. Tablet only.
     */
    override fun loadUrl(url: String) {
        activity?.runOnUiThread {
            if (presenter.isTablet()) {
                // The WebView fragment is given an empty first argument and the reservation URL.
                currentFragment = WebViewFragment.newInstance("", url)
                replaceFragment(R.id.container, currentFragment)

                activity?.setupToolbar(R.id.toolbar_tablet, getString(R.string.reservations))

                updateSelectedStates(button_profile_reservations)
            }
        }
    }

    override fun showActivities() {
        if (presenter.isTablet()) {
            activity?.setupToolbar(R.id.toolbar_tablet, getString(R.string.activities))
            toolbar_tablet?.show(true)
            currentFragment = NotificationFragment()
            replaceFragment(R.id.container, currentFragment)
            updateSelectedStates(button_activities)
        }
    }

    /**
     * Highlights the given sidebar button and resets the other five. Choosing any item except
     * activities also clears the notification badge to 0. Buttons are compared by reference
     * against the synthetic view properties.
     */
    private fun updateSelectedStates(button: Button) {
        if (button != button_activities)
            setNotificationCount(0)
        selectItem(button_profile_favorites_tablet, button == button_profile_favorites_tablet, R.drawable.icn_favorites_active, R.drawable.icn_favorites_inactive)
        selectItem(button_my_card, button == button_my_card, R.drawable.icn_card_active, R.drawable.icn_card_inactive)
        selectItem(button_my_vehicle, button == button_my_vehicle, R.drawable.icn_camper_active, R.drawable.icn_camper_inactive)
        selectItem(button_profile_reservations, button == button_profile_reservations, R.drawable.icn_reservations_active, R.drawable.icn_reservations_inactive)
        selectItem(button_profile_settings_tablet, button == button_profile_settings_tablet, R.drawable.icn_settings_active, R.drawable.icn_settings_inactive)
        selectItem(button_activities, button == button_activities, R.drawable.icn_activity_active, R.drawable.icn_activity_inactive)
    }

    /**
     * The selected state uses the greySelected background, accent text and the active icon; the
     * unselected state uses a transparent background, black text and the inactive icon, placed at
     * the start.
     */
    private fun selectItem(button: Button, selected: Boolean, icnActive: Int, icnInactive: Int) {
        button.setBackgroundColor(ResourcesCompat.getColor(resources, if (selected) R.color.greySelected else android.R.color.transparent, null))
        button.setTextColor(ResourcesCompat.getColor(resources, if (selected) R.color.accent else android.R.color.black, null))
        button.setCompoundDrawablesWithIntrinsicBounds(if (!selected) icnInactive else icnActive, 0, 0, 0)
    }

    override fun showPermissionError() {
        activity?.snack(R.string.error_storage_permission)
    }

    /**
     * The snackbar stays until dismissed. Its retry action calls the presenter's parameterless
     * onPhotoPicked.
     */
    override fun onNetworkError() {
        activity?.findViewById<View>(android.R.id.content)?.let {
            Snackbar
                    .make(it, R.string.error_no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.button_retry, { presenter.onPhotoPicked() })
                    .show()
        }
    }

    override fun onAvatarError() {
        activity?.snack(R.string.error_avatar)
    }

    override fun showSignOutPrompt() {
        context?.let {
            // The dialog is stored before show() is called, so the Cancel handler can dismiss it
            // through the field. Confirming hands sign-out to the presenter.
            signOutDialog = AlertDialog.Builder(it)
                    .setMessage(R.string.message_sign_out)
                    .setNegativeButton(R.string.button_cancel) { dialogInterface, _ ->
                        signOutDialog.dismiss()
                    }
                    .setPositiveButton(R.string.button_sign_out) { dialogInterface, _ ->
                        presenter.onSignOutConfirm()
                    }.create()
            signOutDialog.show()
        }
    }

    override fun restartApp() {
        val intent = Intent(activity, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK clears the current task and starts MainActivity as
            // its new root.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivityForResult(intent, -1)
    }

    /**
     * Tablets refresh the current content fragment, if it supports refreshing, and stop the
     * spinner straight away. Phones refresh both pager pages; stopRefreshing is not called in that
     * branch.
     */
    override fun onSwipeRefresh() {
        if (presenter.isTablet()) {
            if (currentFragment is RefreshInterface)
                (currentFragment as RefreshInterface).refresh()
            stopRefreshing()
        } else {
            (profile_pager?.adapter as PagerAdapter).refreshData()
        }
    }

    /**
     * The two pages are created once and returned from getItem every time. instantiateItem records
     * the instances the pager actually holds, so refreshData reaches the shown pages; getCount
     * limits the pager to positions 0 and 1.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * List indices match the pager positions: 0 is profile details and 1 is notifications.
         */
        private val fragments = ArrayList<Fragment>()

        init {
            fragments.add(ProfileDetailsFragment())
            fragments.add(NotificationFragment())
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> fragments[0]
                1 -> fragments[1]
                else -> ProfileDetailsFragment()
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // After a state restore, the superclass may return a restored fragment rather than the
            // one from getItem. Storing it here keeps refreshData aimed at the pages actually
            // shown.
            val fragment = super.instantiateItem(container, position) as Fragment
            if (position < fragments.size)
                fragments[position] = fragment
            return fragment
        }


        /**
         * getItem returns the stored instances, so each live page is refreshed. A page without
         * RefreshInterface is logged, not refreshed.
         */
        fun refreshData() {
            (0 until count)
                    .forEach {
                        if (getItem(it) is RefreshInterface)
                            (getItem(it) as RefreshInterface).refresh()
                        else
                            logError("Fragment is not a RefreshInterface")
                    }
        }

        override fun getPageTitle(position: Int): String {
            return when (position) {
                // The titles are upper-cased with the default locale.
                0 -> resources.getString(R.string.my_profile).toUpperCase()
                1 -> resources.getString(R.string.activities).toUpperCase()
                else -> resources.getString(R.string.my_profile).toUpperCase()
            }
        }

        override fun getCount() = 2
    }

    override fun getFileName(uri: Uri): String {
        // Resolves the display name of the picked file's URI using the host activity.
        return FileUtil().getFileName(uri, activity)
    }

    override fun getLanguageConfiguration(): LanguageConfiguration? {
        // Returns null when the fragment has no context.
        return context?.getLanguageConfigurationFromFile()
    }

    /**
     * Hides the member card entry in the tablet sidebar.
     */
    override fun hideMembercardTab() {
        button_my_card?.show(false)
    }
}
