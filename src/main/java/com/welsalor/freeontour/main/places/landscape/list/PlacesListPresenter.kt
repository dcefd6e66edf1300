/*
 * Keeps a list of campings and a list of pitches, plus a mode flag that picks which list the
 * adapter callbacks read. Each reload stores the tablet presenter for later clicks, switches the
 * mode and replaces that list's contents. It then updates the empty message and asks the view to
 * refresh. The address comes from the translation for the language stored in Preferences.
 */
package com.welsalor.freeontour.main.places.landscape.list

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour.system.Preferences

class PlacesListPresenter(private val preferences: Preferences)
    : AbsBasePresenter<PlacesListMvp.View>(), PlacesListMvp.Presenter {

    /**
     * Set by every reload; before the first reload the safe calls make clicks do nothing.
     */
    var placesPresenter: PlacesTabletMvp.Presenter? = null
    var pitches: MutableList<ApiSearchPitch> = mutableListOf()
    var campings: MutableList<ApiSearchCamping> = mutableListOf()
    /**
     * Starts as true; the fragment overrides it through setIsCamping.
     */
    private var isCamping: Boolean = true

    /**
     * The position indexes the active list and must stay below onGetItemCount for the current
     * mode.
     */
    override fun onBindItem(presenterView: PlacesListMvp.Item, position: Int) {

        val photoUrl: String
        val address: String
        val title: String
        val stars: Float
        if (isCamping) {
            val camping = campings[position]
            // The first camping photo is used, or an empty string when there are no photos.
            photoUrl = camping.photos?.firstOrNull() ?: ""
            // A missing translation for the current language gives an empty address.
            address = camping.getCurrentTranslation(preferences.getLanguage())?.address ?: ""
            title = camping.name ?: ""
            stars = camping.ratingAvgOverall
        } else {
            val pitch = pitches[position]
            // The single photo field wins, then the medium URL of the first photo entry. For
            // example, a null photo with a first entry whose medium is "m" gives "m".
            photoUrl = pitch.photo
                    ?: pitch.photos?.firstOrNull()?.urls?.medium
                    ?: ""
            address = pitch.getCurrentTranslation(preferences.getLanguage())?.address ?: ""
            title = pitch.name ?: ""
            stars = pitch.ratingGeneral
        }

        presenterView.setPhoto(photoUrl)
        presenterView.setLocation(address)
        presenterView.setTitle(title)
        presenterView.setStars(stars)
    }

    override fun onGetItemCount(): Int {
        return if (isCamping)
            campings.size
        else pitches.size
    }

    /**
     * Every row reports the same id, 0.
     */
    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onGetItemType(position: Int): Int {
        return 2
    }

    override fun setIsCamping(isCamping: Boolean) {
        this.isCamping = isCamping
    }

    /**
     * itemType is not read; the position picks the entry from the active list, and its id goes to
     * the tablet presenter.
     */
    override fun onItemClick(position: Int, itemType: Int) {
        if (isCamping) {
            placesPresenter?.onDetailsClick(campings[position].id)
        } else {
            placesPresenter?.onDetailsClick(pitches[position].id)
        }
    }

    /**
     * The user counts as authorised when Preferences holds a keyAccessToken entry.
     */
    override fun isAuthorised(): Boolean = preferences.has("keyAccessToken")

    override fun onPitchesReload(p: List<ApiSearchPitch>, placesPresenter: PlacesTabletMvp.Presenter, view: PlacesListMvp.View) {
        this.placesPresenter = placesPresenter
        // The mode switches before the list is replaced and notified, so the count reads the new
        // list.
        isCamping = false
        // clear plus addAll refills the same list instance instead of replacing it.
        pitches.clear()
        pitches.addAll(p)
        showIfEmpty(view)
        view.notifyDataSetChanged()
    }

    override fun onCampingReload(c: List<ApiSearchCamping>, placesPresenter: PlacesTabletMvp.Presenter, view: PlacesListMvp.View) {
        this.placesPresenter = placesPresenter
        isCamping = true
        campings.clear()
        campings.addAll(c)
        showIfEmpty(view)
        view.notifyDataSetChanged()
    }

    /**
     * By default the target is the attached view; the reloads pass their own view instead.
     */
    private fun showIfEmpty(target: PlacesListMvp.View? = view) {
        // An empty camping list shows the message only when the user is authorised, and an empty
        // pitch list always shows it. For example, camping mode with no campings and no token
        // keeps the message hidden.
        val show = if (isCamping && campings.isEmpty()) {
            if (isAuthorised()) {
                true
            } else {
                false
            }
        } else if (!isCamping && pitches.isEmpty()) {
            true
        } else {
            false
        }
        if (show) {
            // No-op when no view is given.
            target?.showEmptyView(true)
        } else {
            target?.showEmptyView(false)
        }
    }
}
