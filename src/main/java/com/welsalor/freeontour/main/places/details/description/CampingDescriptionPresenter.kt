/*
 * Loads one camping or one pitch by id from the places API and pushes its description, price,
 * opening hours and amenity groups to the attached view. setCampingId starts a coroutine on the
 * main dispatcher under this presenter's job, and onDetach cancels that job so pending loads stop
 * once the view is gone. The loaded item is stored in a field that the amenity builders then read,
 * so each load must finish storing it before building amenities. Amenity values come from the
 * item, while labels come from a separately fetched catalogue of groups, matched by key.
 */
package com.welsalor.freeontour.main.places.details.description

import android.content.Context
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiCampingAmenityFields
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiFilterAmenityField
import com.welsalor.freeontour.network.model.ApiFilterAmenityGroup
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities
import com.welsalor.freeontour.system.Device
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CampingDescriptionPresenter(
		private val apiPlaces: ApiPlacesManager,
		private val context: Context,
		private val device: Device,
) : AbsBasePresenter<CampingDescriptionMvp.View>(), CampingDescriptionMvp.Presenter {

	/**
	 * Parent of every load launched by setCampingId; cancelling it in onDetach cancels them all,
	 * and any coroutine launched under it after that is cancelled at once.
	 */
	private val job: CompletableJob = Job()

	/**
	 * Written by loadCamping and read afterwards by getApiCampingFilterAmenities; stays null until
	 * a load returns a camping.
	 */
	var camping: ApiCamping? = null
	var pitch: ApiPitch? = null

	override fun onDetach() {
		super.onDetach()
		job.cancel()
	}

	/**
	 * isCamping picks the loader; Dispatchers.Main keeps every view call on the UI thread.
	 */
	override fun setCampingId(id: Long, isCamping: Boolean) {
		GlobalScope.launch(Dispatchers.Main + job) {
			if (isCamping) {
				loadCamping(id)
			} else {
				loadPitch(id)
			}
		}
	}

	/**
	 * A null result exits the view and skips everything else; otherwise text and price go out
	 * first, then hours, then the amenities, which cost a second API call.
	 */
	private suspend fun loadCamping(campingId: Long) {
		camping = apiPlaces.getCamping(campingId)

		if (camping == null) {
			view?.exit()
			return
		}

		view?.setDescription(camping?.description)
		view?.setPrice(camping?.price1)
		view?.setPriceDescription(context.getString(R.string.description_place_details_price))

		// Camping is a mutable property, so the null check above does not smart-cast it and the
		// assertion is needed here.
		handleOpenHoursView(camping!!)
		view?.setData(camping!!, getApiCampingFilterAmenities())
	}

	private suspend fun loadPitch(id: Long) {
		// An id of -1 exits without calling the API.
		if(id == -1L) {
			view?.exit()
			return
		}
		// Pitches show neither hours nor price, so both views are hidden before the fetch.
		view?.showHoursView(false)
		view?.showPriceView(false)
		pitch = apiPlaces.getPitch(id)

		if (pitch == null) {
			view?.exit()
			return
		}

		view?.setDescription(pitch?.description)

		view?.setData(pitch!!, getApiPitchFilterAmenities())
	}

	/**
	 * Builds two groups, location and facilities, pairing the pitch's key-to-string map with
	 * catalogue labels; if the catalogue is null, every group and field label becomes "".
	 */
	private suspend fun getApiPitchFilterAmenities(): ApiPitchFilterAmenities {
		val apiPitchAmenities = apiPlaces.getPitchAmenities()

		val apiPitchAmenityFieldList1 = convertPitchAmenityList(pitch?.amenities?.groupLocation, apiPitchAmenities?.groupLocation)
		val apiPitchAmenityFieldList2 = convertPitchAmenityList(pitch?.amenities?.groupFacilities, apiPitchAmenities?.groupFacilities)

		val apiPitchAmenityGroup1 = ApiFilterAmenityGroup(apiPitchAmenities?.groupLocation?.label
		                                                  ?: "", apiPitchAmenityFieldList1)
		val apiPitchAmenityGroup2 = ApiFilterAmenityGroup(
				apiPitchAmenities?.groupFacilities?.label
				?: "", apiPitchAmenityFieldList2)

		return ApiPitchFilterAmenities(apiPitchAmenityGroup1, apiPitchAmenityGroup2)
	}

	/**
	 * Same pairing as for pitches, over seven camping groups in a fixed order that the
	 * ApiCampingFilterAmenities constructor receives positionally.
	 */
	private suspend fun getApiCampingFilterAmenities(): ApiCampingFilterAmenities {
		val apiCampingAmenityList = apiPlaces.getCampingsAmenities()

		val apiCampingAmenityFieldList1 = convertCampingAmenityList(camping?.amenities?.groupLocationFacility, apiCampingAmenityList?.groupLocationFacility)
		val apiCampingAmenityFieldList2 = convertCampingAmenityList(camping?.amenities?.groupPitchInformation, apiCampingAmenityList?.groupPitchInformation)
		val apiCampingAmenityFieldList3 = convertCampingAmenityList(camping?.amenities?.groupRecreation, apiCampingAmenityList?.groupRecreation)
		val apiCampingAmenityFieldList4 = convertCampingAmenityList(camping?.amenities?.groupKids, apiCampingAmenityList?.groupKids)
		val apiCampingAmenityFieldList5 = convertCampingAmenityList(camping?.amenities?.groupPetsAnimals, apiCampingAmenityList?.groupPetsAnimals)
		val apiCampingAmenityFieldList6 = convertCampingAmenityList(camping?.amenities?.groupCampsiteProducts, apiCampingAmenityList?.groupCampsiteProducts)
		val apiCampingAmenityFieldList7 = convertCampingAmenityList(camping?.amenities?.groupDistanceNearby, apiCampingAmenityList?.groupDistanceNearby)


		val apiCampingGroup1 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupLocationFacility?.label
		                                             ?: "", apiCampingAmenityFieldList1)
		val apiCampingGroup2 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupPitchInformation?.label
		                                             ?: "", apiCampingAmenityFieldList2)
		val apiCampingGroup3 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupRecreation?.label
		                                             ?: "", apiCampingAmenityFieldList3)
		val apiCampingGroup4 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupKids?.label
		                                             ?: "", apiCampingAmenityFieldList4)
		val apiCampingGroup5 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupPetsAnimals?.label
		                                             ?: "", apiCampingAmenityFieldList5)
		val apiCampingGroup6 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupCampsiteProducts?.label
		                                             ?: "", apiCampingAmenityFieldList6)
		val apiCampingGroup7 = ApiFilterAmenityGroup(apiCampingAmenityList?.groupDistanceNearby?.label
		                                             ?: "", apiCampingAmenityFieldList7)


		return ApiCampingFilterAmenities(apiCampingGroup1, apiCampingGroup2, apiCampingGroup3, apiCampingGroup4, apiCampingGroup5, apiCampingGroup6, apiCampingGroup7)
	}

	/**
	 * Takes the label of the first catalogue amenity with the same key, or "" when the group, its
	 * list or a matching key is absent.
	 */
	private fun getLabel(apiFilterAmenityGroup: ApiFilterAmenityGroup?, key: String): String {
		return apiFilterAmenityGroup?.amenities?.firstOrNull { it.key == key }?.label ?: ""
	}

	/**
	 * A null map gives an empty list. Field order follows HashMap iteration, not catalogue order,
	 * and the last argument is always "".
	 */
	private fun convertPitchAmenityList(hashMap: HashMap<String, String>?, amenityGroupWithLabel: ApiFilterAmenityGroup?): List<ApiFilterAmenityField> {
		val apiFilterAmenityFieldList = ArrayList<ApiFilterAmenityField>()

		if (hashMap == null) {
			return apiFilterAmenityFieldList
		}

		for ((key, value) in hashMap) {
			apiFilterAmenityFieldList.add(
					ApiFilterAmenityField(
							key, getLabel(amenityGroupWithLabel, key),
							value.toBoolean(), "")
			)
		}

		return apiFilterAmenityFieldList
	}

	/**
	 * Same as convertPitchAmenityList except that availability is read from each value's available
	 * flag.
	 */
	private fun convertCampingAmenityList(hashMap: HashMap<String, ApiCampingAmenityFields>?, amenityGroupWithLabel: ApiFilterAmenityGroup?): List<ApiFilterAmenityField> {
		val apiFilterAmenityFieldList = ArrayList<ApiFilterAmenityField>()

		if (hashMap == null) {
			return apiFilterAmenityFieldList
		}

		for ((key, value) in hashMap) {
			apiFilterAmenityFieldList.add(
					ApiFilterAmenityField(
							key, getLabel(amenityGroupWithLabel, key),
							value.available, "")
			)
		}

		return apiFilterAmenityFieldList
	}

	override fun isOpenAllYear(camping: ApiCamping): Boolean {
		return camping.openAllYear
	}

	/**
	 * Both ends are required; with only one present this returns false and the summer text stays
	 * "".
	 */
	override fun hasOpeningTimesSummer(camping: ApiCamping): Boolean {
		return camping.openingTimes?.openingHoursSummerBegin != null && camping.openingTimes?.openingHoursSummerEnd != null
	}

	override fun hasOpeningTimesWinter(camping: ApiCamping): Boolean {
		return camping.openingTimes?.openingHoursWinterBegin != null && camping.openingTimes?.openingHoursWinterEnd != null
	}

	/**
	 * Open-all-year returns early, so season ranges are never shown alongside it. Otherwise each
	 * season is "begin - end", for example "April" and "October" give "April - October", and a
	 * season missing either end is passed as "".
	 */
	private fun handleOpenHoursView(camping: ApiCamping) {
		if (isOpenAllYear(camping)) {
			view?.showOpenAllYear()
			return
		}

		var openingHoursSummer = ""
		if (hasOpeningTimesSummer(camping)) {
			openingHoursSummer = camping.openingTimes?.openingHoursSummerBegin + " - " + camping.openingTimes?.openingHoursSummerEnd
		}
		var openingHoursWinter = ""
		if (hasOpeningTimesWinter(camping)) {
			openingHoursWinter = camping.openingTimes?.openingHoursWinterBegin + " - " + camping.openingTimes?.openingHoursWinterEnd
		}
		view?.showOpenHoursSummerWinter(openingHoursSummer, openingHoursWinter)
	}

	/**
	 * Delegates to Device.
	 */
	override fun isTablet(): Boolean {
		return device.isTablet()
	}
}
