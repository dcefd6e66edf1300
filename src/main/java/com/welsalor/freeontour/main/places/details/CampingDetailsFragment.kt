/*
 * Shows one camping or pitch in a collapsing header with tabs, a like, favourite and share bar,
 * and an optional reservation bottom sheet holding a web page. The view reads the pitch id,
 * camping flag and slug from its arguments, attaches itself to the injected presenter and hands
 * these over; the presenter then calls the View methods back to fill in title, photos, rating and
 * counters, and calls setData to build the tabs. The reservation sheet is wired only when the
 * presenter calls showReservationButton; opening the sheet then asks the presenter for a URL,
 * which comes back through loadReservationUrl.
 */
package com.welsalor.freeontour.main.places.details

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.getLanguageConfigurationFromFile
import com.welsalor.freeontour.extensions.share
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.images.ImageSliderActivity
import com.welsalor.freeontour.main.places.camping.CampingPlacesFragment
import com.welsalor.freeontour.main.places.details.bonus.CampingBonusFragment
import com.welsalor.freeontour.main.places.details.description.CampingDescriptionFragment
import com.welsalor.freeontour.main.places.details.location.CampingLocationFragment
import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsFragment
import com.welsalor.freeontour.main.places.details.reviews.PitchReviewsFragment
import com.welsalor.freeontour.models.LanguageConfiguration
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.utils.CookieManager
import com.welsalor.freeontour.views.BlackGradientForegroundImageView
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout

import jp.wasabeef.glide.transformations.BlurTransformation

import org.koin.android.ext.android.inject

import kotlin.math.abs

private const val AMOUNT_OF_TABS_WITHOUT_PARTNERS = 3
private const val AMOUNT_OF_TABS = 4

class CampingDetailsFragment : BaseFragment(), CampingDetailsMvp.View {

    /**
     * Supplied by Koin; it is the same instance that the pager adapter queries through
     * showPartner.
     */
    override val presenter: CampingDetailsMvp.Presenter by inject()
    val firebaseLogging: FirebaseLogging by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camping_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()

        // Like and favourite need a signed-in user; otherwise the onboarding carousel opens
        // instead. Share and image taps have no such check.
        view.findViewById<TextViewCompat>(R.id.button_like)?.setOnClickListener {
            if (presenter.isAuthorised()) {
                presenter.onLikeToggle()
            } else {
                showOnboardingCarousel()
            }
        }
        view.findViewById<ImageView>(R.id.button_favorite)?.setOnClickListener {
            if (presenter.isAuthorised()) {
                presenter.onFavoriteToggle()
            } else {
                showOnboardingCarousel()
            }
        }
        view.findViewById<ImageView>(R.id.button_share).setOnClickListener {
            presenter.onShare()
        }
        view.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar)?.setOnClickListener {
            presenter.onImageClick()
        }
        // The comment button is always hidden on this screen.
        view.findViewById<TextViewCompat>(R.id.button_comment)?.visibility = View.GONE

        // verticalOffset runs from 0 when the bar is fully expanded to minus totalScrollRange when
        // it is fully collapsed, so seekPosition goes from 0 to 1. With a range of 400 and an
        // offset of -100, it is 0.25: the blurred image shows at alpha 0.25 while the title and
        // photo count show at 0.75.
        view.findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val seekPosition = abs(verticalOffset.toFloat() / view.findViewById<AppBarLayout>(R.id.app_bar).totalScrollRange)
            view.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar_blur).alpha = seekPosition
            view.findViewById<TextViewCompat>(R.id.text_toolbar).alpha = 1f - seekPosition
            view.findViewById<TextViewCompat>(R.id.text_camping_photos).alpha = 1f - seekPosition
        })

        // The fallbacks apply only when there are no arguments at all; if the arguments exist but
        // lack a key, Bundle returns 0 or false.
        val pitchId = arguments?.getLong("bundle_camping_pitch_id") ?: -1L
        val isCamping = arguments?.getBoolean("bundle_is_camping") ?: false
        val slug: String = arguments?.getString("bundle_camping_pitch_slug") ?: ""
        // onAttach must come first so the presenter has a view to call back while it handles
        // setCampingInfo.
        presenter.onAttach(this)
        presenter.setCampingInfo(pitchId, isCamping, slug)
    }

    /**
     * A negative request code means no result is delivered back to this fragment.
     */
    override fun openImageSlider(photos: ArrayList<String>) {
        startActivityForResult(Intent(activity, ImageSliderActivity::class.java)
                .putStringArrayListExtra("bundle_image_slider_list", photos), -1)
    }

    /**
     * The type is passed straight through and the id travels under the same key that the activity
     * and fragment arguments use.
     */
    override fun broadcastItemChanged(type: String, id: Long) {
        context?.broadcast(type) {
            putExtra("bundle_camping_pitch_id", id)
        }
    }

    override fun sharePlace(url: String) {
        activity?.share(url)
    }

    /**
     * Inside MainActivity, the detail is closed through that activity for this pitch id; in any
     * other host, exit() is used.
     */
    private fun exitIfNoFragment() {
        if (activity is MainActivity) {
            val pitchId = arguments?.getLong("bundle_camping_pitch_id") ?: -1L
            (activity as MainActivity).closeDetail(pitchId)
        } else {
            exit()
        }
    }

    /**
     * SRC_ATOP keeps the close icon's shape but paints it white.
     */
    private fun initToolbar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            exitIfNoFragment()
        }
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_close)
        view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Called by the presenter once it knows whether the place is a partner; the adapter decides
     * between three and four tabs from these flags.
     */
    override fun setData(pitchId: Long, isCamping: Boolean, isPartner: Boolean) {
        val pager = PagerAdapter(childFragmentManager, pitchId, isCamping, isPartner, firebaseLogging)
        view!!.findViewById<ViewPager>(R.id.camping_details_pager).adapter = pager
        view!!.findViewById<TabLayout>(R.id.camping_details_tabs).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.camping_details_pager))

        view!!.findViewById<TabLayout>(R.id.camping_details_tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Tapping the already selected tab collapses the header with animation.
                view!!.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs are matched back to positions by their title text, so analytics depend on
                // titles being unique.
                pager.sendFirebaseEvent(tab?.text.toString())
            }
        })
    }

    override fun setToolbarTitle(name: String) {
        view!!.findViewById<TextViewCompat>(R.id.text_toolbar).text = name
    }

    override fun setAddress(address: String) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_details_location)?.text = address
    }

    /**
     * A null rating shows as zero stars.
     */
    override fun setRating(rating: Float?) {
        view!!.findViewById<RatingBar>(R.id.rating_bar_camping_details)?.rating = rating ?: 0F
    }

    /**
     * The sheet listeners and web view are configured here, not in onViewCreated, so places
     * without reservations never set them up.
     */
    override fun showReservationButton() {
        view!!.findViewById<Button>(R.id.reservation_button)?.visibility = View.VISIBLE
        setClickListeners()
        setWebView()
    }

    private fun setClickListeners() {
        val bottomSheetBehavior = BottomSheetBehavior.from(view!!.findViewById<FrameLayout>(R.id.bottom_sheet_reservation))
        view!!.findViewById<Button>(R.id.reservation_button)?.setOnClickListener {
            // The guard stops repeated taps from requesting the URL again while the sheet is
            // already open. The toolbar is hidden and the header collapsed so the sheet has the
            // screen.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                view!!.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false)
                // The result arrives asynchronously through loadReservationUrl.
                presenter.loadReservationRequestUrl()
            }
        }

        view!!.findViewById<TextViewCompat>(R.id.close_bottom_sheet)?.setOnClickListener {
            // Closing reverses the opening steps: it shows the toolbar again and re-expands the
            // header.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                view!!.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true)
            }
        }

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Any collapse, whether from the close label or from the user dragging, clears
                // cookies through the app's CookieManager.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    CookieManager.clearCookies(activity)
                }
            }
        })
    }

    private fun setWebView() {
        // JavaScript is needed for the page to reach the bridge object registered below.
        view!!.findViewById<WebView>(R.id.web_view_reservation)?.settings?.javaScriptEnabled = true
        // The page calls appInterfaceReservationRequest.postMessage; the content is ignored and
        // any message only relabels the close control with the dismiss hint.
        view!!.findViewById<WebView>(R.id.web_view_reservation)?.addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(content: String) {
                // WebView calls bridge methods on a background thread, so the view change is
                // posted to the UI thread.
                activity?.runOnUiThread {
                    view!!.findViewById<TextViewCompat>(R.id.close_bottom_sheet).text = getString(R.string.hint_dismiss)
                }
            }
        }, "appInterfaceReservationRequest")
        // Both the request-based overload and the older string overload route into getUrl; a null
        // url or view returns false and lets the WebView proceed on its own.
        view?.findViewById<WebView>(R.id.web_view_reservation)!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return getUrl(request.url.toString(), view)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    return getUrl(url, view)
                }
                return false
            }

            // Reservation pages stay in the web view; mail and other links go to external apps.
            private fun getUrl(url: String, view: WebView): Boolean {
                // Only the recipient is taken from the mailto link and passed as EXTRA_EMAIL; any
                // subject or body in the link is not copied.
                if (url.startsWith("mailto:")) {
                    val i = Intent(Intent.ACTION_SENDTO)
                    i.data = Uri.parse("mailto:")
                    i.putExtra(Intent.EXTRA_EMAIL, arrayOf(MailTo.parse(url).to))
                    try {
                        activity?.startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                        // No app can handle the mail link; the link is ignored.
                    }
                } else {
                    // URLs containing the reservation-request webview path are loaded here, and
                    // false is returned for them.
                    if (url.contains("/reservation-request/webview?personal_access_token=")) {
                        view.loadUrl(url)
                        return false
                    } else {
                        // Every other link is opened by whatever app handles ACTION_VIEW.
                        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
                    }
                }
                // true tells the WebView not to load the URL itself.
                return true
            }
        }
    }

    /**
     * The value is loaded into the web view as a URL. WebView methods must run on the UI thread,
     * so the load is posted there.
     */
    override fun loadReservationUrl(reservationToken: String) {
        activity?.runOnUiThread {
            view!!.findViewById<WebView>(R.id.web_view_reservation).loadUrl(reservationToken)
        }
    }

    override fun setLiked(count: String, drawableId: Int) {
        view!!.findViewById<TextViewCompat>(R.id.button_like).text = count
        // Index 0 places the drawable on the left of the count.
        view!!.findViewById<TextViewCompat>(R.id.button_like).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
    }

    override fun setFavorited(drawableId: Int) {
        view!!.findViewById<ImageView>(R.id.button_favorite).setImageResource(drawableId)
    }

    override fun setPhotoCount(count: String) {
        view!!.findViewById<TextViewCompat>(R.id.text_camping_photos).text = count
        view!!.findViewById<TextViewCompat>(R.id.text_camping_photos).show(true)
    }

    /**
     * A drawable resource is shown whole with CENTER_INSIDE, and the blur layer is left as it is.
     */
    override fun setPhoto(i: Int) {
        view!!.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar).scaleType = ImageView.ScaleType.CENTER_INSIDE
        GlideApp.with(this)
                .load(i)
                .into(view!!.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar))
    }

    /**
     * A remote photo fills the header with CENTER_CROP and clears its background. The same URL is
     * then loaded a second time with a blur radius of 25 into the layer that the app bar listener
     * fades in.
     */
    override fun setPhoto(url: String) {
        view!!.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar).scaleType = ImageView.ScaleType.CENTER_CROP
        view!!.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar).setBackgroundResource(0)
        GlideApp.with(this)
                .load(url)
                .into(view!!.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar))

        GlideApp.with(this)
                .load(url)
                .transform(BlurTransformation(25))
                .into(view!!.findViewById<BlackGradientForegroundImageView>(R.id.image_toolbar_blur))
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }

    /**
     * This is an inner class so it can reach the fragment's presenter and resources. All tab
     * fragments are created once in init and kept in the list, in the order description, reviews,
     * location and, if present, bonus.
     */
    inner class PagerAdapter(fragmentManager: FragmentManager,
                             private val id: Long,
                             private val isCamping: Boolean,
                             private val isPartner: Boolean,
                             private val firebaseLogging: FirebaseLogging
    ) : FragmentPagerAdapter(fragmentManager) {
        private val fragments = ArrayList<Fragment>()

        init {
            fragments.add(CampingDescriptionFragment()
                    .addToBundle("bundle_camping_pitch_id", id)
                    .addToBundle("bundle_is_camping", isCamping)
            )
            // Campings get CampingReviewsFragment and pitches get PitchReviewsFragment, both keyed
            // by the same id.
            fragments.add(if (isCamping) CampingReviewsFragment().addToBundle("bundle_camping_pitch_id", id) else PitchReviewsFragment().addToBundle("bundle_camping_pitch_id", id))
            fragments.add(CampingLocationFragment()
                    .addToBundle("bundle_camping_pitch_id", id)
                    .addToBundle("bundle_is_camping", isCamping)
            )
            // The bonus tab is built whenever showPartner is true, even if getCount later hides
            // it.
            if (presenter.showPartner()) {
                fragments.add(CampingBonusFragment().addToBundle("bundle_camping_pitch_id", id))
            }
        }

        /**
         * Positions 0 to 3 come from the list, and any higher position falls back to a new
         * CampingPlacesFragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> fragments[0]
                1 -> fragments[1]
                2 -> fragments[2]
                3 -> fragments[3]
                else -> CampingPlacesFragment()
            }
        }

        override fun getCount(): Int {
            // Four tabs need all three conditions. For example, a partner camping with showPartner
            // true gets 4 tabs, while a partner pitch gets 3, and its built bonus fragment is
            // never shown.
            return if (isCamping && isPartner && presenter.showPartner()) {
                4
            } else {
                3
            }
        }

        override fun getPageTitle(position: Int): String {
            // Without the partner flag, position 3 gets the tab_unit_place title instead of the
            // bonus title.
            return if (presenter.showPartner()) {
                when (position) {
                    0 -> resources.getString(R.string.tab_camping_description)
                    1 -> resources.getString(R.string.tab_camping_reviews)
                    2 -> resources.getString(R.string.tab_camping_location)
                    3 -> resources.getString(R.string.tab_camping_bonus)
                    else -> {
                        resources.getString(R.string.tab_unit_place)
                    }
                }
            } else {
                when (position) {
                    0 -> resources.getString(R.string.tab_camping_description)
                    1 -> resources.getString(R.string.tab_camping_reviews)
                    2 -> resources.getString(R.string.tab_camping_location)
                    else -> {
                        resources.getString(R.string.tab_unit_place)
                    }
                }
            }
        }

        fun sendFirebaseEvent(title: String) {
            // Example: selecting the reviews tab of camping 42 matches i = 1 and logs
            // "view_rating" under "campings" with object_id "42". Selecting the description tab
            // matches i = 0 and returns without logging.
            for (i in 0 until count) {
                if (getPageTitle(i) == title) {
                    val bundle = Bundle()
                    bundle.putString("object_id", id.toString())
                    if (i == 0) return
                    firebaseLogging.logEvent(if (isCamping) "campings" else "pitches", when (i) {
                        1 -> "view_rating"
                        2 -> "view_location_contact"
                        else -> "view_bonus"
                    }, bundle)
                }
            }
        }
    }
    /**
     * Returns null once the fragment is detached from its context.
     */
    override fun getLanguageConfiguration(): LanguageConfiguration? = context?.getLanguageConfigurationFromFile()
}
