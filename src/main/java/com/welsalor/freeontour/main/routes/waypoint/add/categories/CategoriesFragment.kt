/*
 * Shows a row of waypoint category buttons and handles taps in one of two modes, chosen by the
 * "bundle_waypoint_category_detail" argument. In list mode each tap rebuilds the one mutable
 * WaypointFilter held here and broadcasts it as "action_filter_waypoints". In detail mode each tap
 * rewrites the type of the waypoint passed in the arguments and broadcasts that waypoint as
 * "action_category_changed". onViewCreated has to run before any tap, because it loads the
 * waypoint, marks the "all" button active, wires the listeners and applies the first tints. After
 * every tap, showOrHide picks the visible buttons again and tints their icons from their activated
 * state.
 */
package com.welsalor.freeontour.main.routes.waypoint.add.categories

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.views.TextViewCompat

import org.koin.android.ext.android.inject

class CategoriesFragment : BaseFragment(), CategoriesMvp.View {

    override val presenter: CategoriesMvp.Presenter by inject()

    /**
     * Starts equal to what selectAll sets. This one instance is changed in place on every tap and
     * is the object that gets broadcast.
     */
    private var filter: WaypointFilter =
        WaypointFilter(addresses = true, campings = true, pitches = true, partners = true, favo = false, all = true)
    private val ALL = "all"
    private val CAMPING = "camping"
    private val CAMPING_TYPE = "Freeontour\\Camping"
    private val PITCH = "pitch"
    private val PITCH_TYPE = "Freeontour\\Pitch"
    private val ADDRESS = "address"
    private val PARTNER = "partner"
    private val FAVORITE = "favorite"
    private val LOCATION = "location"
    /**
     * Holds the button to deactivate on the next tap. It starts as the "all" button, which is the
     * one shown activated at first.
     */
    private var lastClicked: View? = null
    /**
     * Stays gray until onViewCreated replaces it with the divider color, once a context is
     * available.
     */
    private var inactiveColor = Color.GRAY
    private val activeColor = Color.WHITE
    private var newWaypoint: ApiWaypointNew? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If a button is not in the inflated layout, the as? casts below and the null check in
        // setTint skip it.
        return if (arguments?.getBoolean("no_partners", false) == true) {
            inflater.inflate(R.layout.fragment_waypoint_categories_without_partners, container, false)
        } else {
            inflater.inflate(R.layout.fragment_waypoint_categories, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttach(this)
        // The detail screen gets the waypoint whose type it changes under "bundle_waypoint".
        newWaypoint = arguments?.getParcelable("bundle_waypoint")

        lastClicked = view.findViewById(R.id.waypoint_category_all) as? TextViewCompat
        // This must be set before showOrHide runs below, or the first tint would use gray.
        inactiveColor = ContextCompat.getColor(view.context, R.color.divider)

        (view.findViewById(R.id.waypoint_category_all) as? TextViewCompat)?.let { it.isActivated = true }
        (view.findViewById(R.id.waypoint_category_all) as? TextViewCompat)?.let { it.setOnClickListener { onClick(ALL, it) } }
        (view.findViewById(R.id.waypoint_category_camping) as? TextViewCompat)?.let { it.setOnClickListener { onClick(CAMPING, it) } }
        (view.findViewById(R.id.waypoint_category_pitch) as? TextViewCompat)?.let { it.setOnClickListener { onClick(PITCH, it) } }
        (view.findViewById(R.id.waypoint_category_address) as? TextViewCompat)?.let { it.setOnClickListener { onClick(ADDRESS, it) } }
        (view.findViewById(R.id.waypoint_category_partner) as? TextViewCompat)?.let { it.setOnClickListener { onClick(PARTNER, it) } }
        (view.findViewById(R.id.waypoint_category_favorite) as? TextViewCompat)?.let { it.setOnClickListener { onClick(FAVORITE, it) } }
        (view.findViewById(R.id.waypoint_category_location) as? TextViewCompat)?.let { it.setOnClickListener { onClick(LOCATION, it) } }
        (view.findViewById(R.id.waypoint_category_favorite) as? TextViewCompat)?.let { it.setOnClickListener { onClick(FAVORITE, it) } }

        showOrHide()
    }

    /**
     * Nothing is sent when the fragment has no context.
     */
    private fun broadcastFilters(waypointFilter: WaypointFilter) {
        context?.broadcast("action_filter_waypoints") {
            putExtra("bundle_waypoint_filter", waypointFilter)
        }
    }

    /**
     * A missing argument counts as list mode.
     */
    private fun isDetailScreen(): Boolean = arguments?.getBoolean("bundle_waypoint_category_detail", false) ?: false

    private fun onClick(category: String, view: View) {
        // Clears the old button and every flag, then activates only the tapped button.
        lastClicked?.isActivated = false
        deSelectAll()
        view.isActivated = true

        // Only the ALL branch sets this back, through selectAll. For example, Favorite leaves
        // favo, pitches and campings true and the other three flags false. A category with no
        // branch here, such as LOCATION, leaves every flag false.
        filter.all = false
        when (category) {
            ALL -> {
                selectAll()
            }
            CAMPING -> {
                filter.campings = true
            }
            PITCH -> {
                filter.pitches = true
            }
            ADDRESS -> {
                filter.addresses = true
            }
            PARTNER -> {
                filter.partners = true
            }
            FAVORITE -> {
                filter.favo = true
                filter.pitches = true
                filter.campings = true
            }
        }

        if (!isDetailScreen()) {
            broadcastFilters(filter)
        } else {
            // ALL, ADDRESS and FAVORITE leave the type unchanged, but the waypoint is still
            // broadcast. If no waypoint was passed, the extra is null.
            when (category) {
                CAMPING -> {
                    newWaypoint?.type = "camping"
                }
                PITCH -> {
                    newWaypoint?.type = PITCH
                }
                LOCATION -> {
                    newWaypoint?.type = "poi"
                }
                PARTNER -> {
                    newWaypoint?.type = "partner"
                }
            }
            context?.broadcast("action_category_changed") {
                putExtra("bundle_waypoint", newWaypoint)
            }
        }

        // Recorded here so the next tap can deactivate it.
        lastClicked = view

        // Runs again so the icon tint follows the new activated state.
        showOrHide()
    }

    // Shows and tints the category buttons depending on the screen and the waypoint type
    private fun showOrHide() {
        // A "geo" waypoint on the detail screen shows only camping, pitch and location. List mode
        // shows everything except location. Any other detail case hides every button.
        if (newWaypoint?.type == "geo" && isDetailScreen()) {
            setTint(false, view?.findViewById(R.id.waypoint_category_all))
            setTint(false, view?.findViewById(R.id.waypoint_category_favorite))
            setTint(false, view?.findViewById(R.id.waypoint_category_partner))
            setTint(false, view?.findViewById(R.id.waypoint_category_address))
            setTint(true, view?.findViewById(R.id.waypoint_category_camping))
            setTint(true, view?.findViewById(R.id.waypoint_category_pitch))
            setTint(true, view?.findViewById(R.id.waypoint_category_location))
        } else if (!isDetailScreen()) {
            setTint(true, view?.findViewById(R.id.waypoint_category_all))
            setTint(true, view?.findViewById(R.id.waypoint_category_favorite))
            setTint(true, view?.findViewById(R.id.waypoint_category_partner))
            setTint(true, view?.findViewById(R.id.waypoint_category_address))
            setTint(true, view?.findViewById(R.id.waypoint_category_camping))
            setTint(true, view?.findViewById(R.id.waypoint_category_pitch))
            setTint(false, view?.findViewById(R.id.waypoint_category_location))
        } else {
            setTint(false, view?.findViewById(R.id.waypoint_category_all))
            setTint(false, view?.findViewById(R.id.waypoint_category_favorite))
            setTint(false, view?.findViewById(R.id.waypoint_category_partner))
            setTint(false, view?.findViewById(R.id.waypoint_category_address))
            setTint(false, view?.findViewById(R.id.waypoint_category_camping))
            setTint(false, view?.findViewById(R.id.waypoint_category_pitch))
            setTint(false, view?.findViewById(R.id.waypoint_category_location))
        }
    }

    /**
     * Index 0 of compoundDrawables is the left drawable. SRC_ATOP recolors only its opaque pixels,
     * white when activated and inactiveColor otherwise. The tint is applied even when the view is
     * hidden.
     */
    private fun setTint(show: Boolean, v: TextView?) {
        v?.show(show)
        if (v != null) {
            if (v.compoundDrawables[0] != null) {
                if (v.isActivated) {
                    v.compoundDrawables[0].setColorFilter(PorterDuffColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP))
                } else {
                    v.compoundDrawables[0].setColorFilter(PorterDuffColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP))
                }
            }
        }
    }

    /**
     * Restores the starting filter: every type except favorites.
     */
    private fun selectAll() {
        filter.addresses = true
        filter.campings = true
        filter.partners = true
        filter.pitches = true
        filter.favo = false
        filter.all = true
    }

    private fun deSelectAll() {
        filter.addresses = false
        filter.campings = false
        filter.partners = false
        filter.pitches = false
        filter.favo = false
        filter.all = false
    }

}
