/*
 * Drives a detail screen that shows either a camping or a pitch. setCampingInfo picks the path: a
 * known id logs a view event and loads by id, while a slug alone is first resolved to a pitch
 * whose id is then loaded. An unusable input or a failed fetch calls exit on the view. The loaded
 * record is kept in camping or pitch, and the later like, favorite, share, image and reservation
 * actions read whichever one is set. Every coroutine runs on the main dispatcher with the shared
 * job in its context.
 */
package com.welsalor.freeontour.main.places.details

import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.di.getEndpointWithoutApi
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.system.Preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CampingDetailsPresenter(private val preferences: Preferences, private val api: ApiManager, private val apiPlacesManager: ApiPlacesManager, private val apiManager: ApiAuthenticationManager, private val firebaseLogging: FirebaseLogging) : AbsBasePresenter<CampingDetailsMvp.View>(), CampingDetailsMvp.Presenter {

    /**
     * Added to the context of every launch here, so all of this presenter's coroutines have this
     * one parent.
     */
    private val job = Job()

    /**
     * Only the load path that ran fills one of these two fields, and it does so last, so actions
     * taken before a load finishes find both null and do nothing.
     */
    private var camping: ApiCamping? = null
    private var pitch: ApiPitch? = null

    override fun setCampingInfo(id: Long, isCamping: Boolean, slug: String) {
        // Exits only when both identifiers are unusable. For example, id -1 with slug "" exits,
        // while id -1 with slug "x" takes the slug lookup.
        if(id < 0 && slug == "") {
            view?.exit()
            return
        }

        // Without a valid id the pitch is resolved through its slug
        if(id < 0) {
            GlobalScope.launch(Dispatchers.Main + job) {
                // This path sends no analytics event and always treats the result as a pitch,
                // whatever isCamping says.
                val response = apiPlacesManager.getPitch(slug)

                if(response == null) {
                    view?.exit()
                } else {
                    loadPitch(response.id)
                }
            }
            return
        }

        // Any id of 0 or more reaches this branch and is loaded directly.
        GlobalScope.launch(Dispatchers.Main + job) {
            val bundle = Bundle()
            if (isCamping) {
                bundle.putString("object_id", id.toString())
                firebaseLogging.logEvent("campings", "view", bundle)
                loadCamping(id)
            } else {
                bundle.putString("object_id", id.toString())
                firebaseLogging.logEvent("pitches", "view", bundle)
                loadPitch(id)
            }
        }
    }

    private suspend fun loadCamping(id: Long) {
        val response = apiPlacesManager.getCamping(id)

        if(response == null) {
            view?.exit()
            return
        }

        // The partner flag comes from the camping response, while pitches always pass false.
        view?.setData(id, true,  response.partner)

        view?.setToolbarTitle(response.name)

        setLiked(response.liked, response.likeCount)

        setFavorite(response.favorited)

        // A null photo list counts as zero, so the view receives "0".
        view?.setPhotoCount((response.photos?.size ?: 0).toString())

        view?.setRating(response.ratingAvgOverall)

        view?.setAddress(response.address)

        // The button is only shown here and is never hidden.
        if(response.reservable) {
            view?.showReservationButton()
        }

        val photo = response.photos?.firstOrNull()
        if(photo == null) {
            view?.setPhoto(R.drawable.ic_logo_placeholder)
        } else {
            view?.setPhoto(photo)
        }

        this.camping = response
    }

    /**
     * This runs on the main dispatcher under `job`. The view is captured once before
     * the suspending token request.
     */
    override fun loadReservationRequestUrl() = GlobalScope.launch(Dispatchers.Main + job) {
        val view = view ?: return@launch

        val personalAccessTokenResponse = apiManager.getPersonalAccessToken(listOf("reservation-request"))
        // A missing response, body or token leaves the page unloaded.
        val personalAccessToken = personalAccessTokenResponse?.body()?.token ?: return@launch

        // The URL is built from the endpoint, the stored language and the stored camping's id, and
        // the fetched token is appended as a query parameter.
        val url = "${getEndpointWithoutApi()}${preferences.getLanguage()}/campings/${camping?.id}/reservation-request/webview?personal_access_token=${personalAccessToken}"
        view.loadReservationUrl(url)
    }

    override fun showPartner(): Boolean {
        // Falls back to true when the view, the translation or its features are missing.
        return view?.getLanguageConfiguration()?.getCurrentTranslation(preferences.getLanguage())?.features?.partners ?: true
    }

    private suspend fun loadPitch(id: Long) {
        val response = apiPlacesManager.getPitch(id)

        if(response == null) {
            view?.exit()
            return
        }

        view?.setData(id, false,  false)

        view?.setToolbarTitle(response.name ?: "")

        setLiked(response.liked, response.likeCount)

        setFavorite(response.favorited)

        view?.setRating(response.ratingGeneral)

        view?.setAddress(response.address ?: "")

        // The image is chosen in order: the pitch's own photo, then the medium URL of its first
        // listed photo, then the placeholder drawable.
        var url = response.photo
        if(url == null) {
            response.photos?.firstOrNull()?.urls?.let {
                url = it.medium
            }
        }

        if(url == null) {
            view?.setPhoto(R.drawable.ic_logo_placeholder)
        } else {
            view?.setPhoto(url!!)
        }

        this.pitch = response
    }

    /**
     * A loaded camping opens all of its photos. A pitch opens only its single photo URL, and
     * nothing opens if that is null.
     */
    override fun onImageClick() {
        val camping = camping
        if (camping != null) {
            camping.photos?.let { photos ->
                view?.openImageSlider(ArrayList(photos))
            }
        } else {
            pitch?.let { pitch ->
                pitch.photo?.let {
                    view?.openImageSlider(arrayListOf(it))
                }
            }
        }
    }

    /**
     * Both blocks are checked, but normally only one record is set. The icons are refreshed from
     * the same object after toggleLike returns, and other screens are notified with an action
     * string that names the record type.
     */
    override fun onLikeToggle() = GlobalScope.launch(Dispatchers.Main + job) {
        camping?.let {
            it.toggleLike(api)

            setLiked(it.liked, it.likeCount)

            setFavorite(it.favorited)

            view?.broadcastItemChanged("action_update_camping", it.id)
        }

        pitch?.let {
            it.toggleLike(api)

            setLiked(it.liked, it.likeCount)

            setFavorite(it.favorited)

            view?.broadcastItemChanged("action_update_pitch", it.id)
        }
    }

    /**
     * Mirrors onLikeToggle but calls toggleFavorite, and it still refreshes both icons.
     */
    override fun onFavoriteToggle() = GlobalScope.launch(Dispatchers.Main + job) {
        camping?.let {
            it.toggleFavorite(api)

            setLiked(it.liked, it.likeCount)

            setFavorite(it.favorited)

            view?.broadcastItemChanged("action_update_camping", it.id)
        }

        pitch?.let {
            it.toggleFavorite(api)

            setLiked(it.liked, it.likeCount)

            setFavorite(it.favorited)

            view?.broadcastItemChanged("action_update_pitch", it.id)
        }
    }

    /**
     * Prefers the camping's URL whenever a camping is loaded, so a pitch URL is shared only when
     * no camping is set.
     */
    override fun onShare() {
        (if (camping != null) camping?.url else pitch?.url)?.let {
            view?.sharePlace(it)
        }
    }

    private fun setLiked(liked: Boolean, count: Int) {
        // A liked record gets the red heart and any other gets the white outline, with the count
        // shown as text.
        val icon = if (liked) R.drawable.ic_heart_red else R.drawable.ic_heart_outline_white
        view?.setLiked(count.toString(), icon)
    }

    private fun setFavorite(favorited: Boolean) {
        val icon = if (favorited) R.drawable.ic_star_yellow else R.drawable.ic_star_outline_white
        view?.setFavorited(icon)
    }

    override fun isAuthorised(): Boolean {
        // Checks only that a token key is stored. The token itself is not validated here.
        return preferences.has("keyAccessToken")
    }

}
