/*
 * Gets one device location from the fused provider, falling back in stages. getLocation reads the
 * last known location; if that is null or fails, requestLocation checks location settings and
 * retries, or requestLocationUpdates listens until a fix arrives and reads again. The shared
 * locationSettingsRequested flag picks the fallback, so settings are checked at most once per
 * request.
 */
package com.welsalor.freeontour.location

import android.content.Context
import android.content.IntentSender
import android.location.Location
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

class LocationManagerImpl(private val context: Context): LocationManager {

    private var fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Holds the latest update callback so it can unregister itself; each update request replaces
     * it.
     */
    private lateinit var locationCallback: LocationCallback
    /**
     * When true, a null last location leads to live updates instead of a settings check.
     */
    private var locationSettingsRequested = false
    private var locationUpdateRequested = false

    override fun getCurrentKnownLocation(changeSettings: (exception: ResolvableApiException) -> Unit,
                                         success: (location: Location) -> Unit, fail: () -> Unit,
                                         loading: () -> Unit, requestSettings: Boolean) {
        try {
            // requestSettings = true clears the flag so a null location first triggers a settings
            // check; the default false goes straight to updates.
            locationSettingsRequested = !requestSettings
            getLocation(changeSettings, success, fail, loading)
        } catch (e: SecurityException) {
            fail()
        }
    }


    private fun requestLocationUpdates(changeSettings: (exception: ResolvableApiException) -> Unit,
                                       success: (location: Location) -> Unit, fail: () -> Unit, loading: () -> Unit) {
        locationUpdateRequested = true
        // Requests high-accuracy fixes every 10000 ms, accepting them as often as every 5000 ms.
        val locationRequest = LocationRequest().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return
                // Instead of using the result directly, this re-reads the last known location;
                // with the flag still true, a null read starts another update request.
                getLocation(changeSettings, success, fail, loading)
                fusedLocationClient.removeLocationUpdates(locationCallback)
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
                // A null availability is ignored; only an explicit not-available report stops
                // updates and fails.
                if (locationAvailability != null && !locationAvailability.isLocationAvailable) {
                    fusedLocationClient.removeLocationUpdates(locationCallback)
                    fail()
                }
            }
        }
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
        // loading runs right after registration, before any fix arrives.
        loading()
    }

    private fun requestLocation(changeSettings: (exception: ResolvableApiException) -> Unit,
                                success: (location: Location) -> Unit, fail: () -> Unit, loading: () -> Unit) {

        // The flag is set before the check so the retry after success falls back to updates rather
        // than checking settings again.
        locationSettingsRequested = true

        val locationRequest = LocationRequest().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(context)
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            getLocation(changeSettings, success, fail, loading)
        }

        task.addOnFailureListener {
            // A resolvable failure goes to the caller, for example to show the system dialog; a
            // SendIntentException thrown by changeSettings leads to fail.
            if (it is ResolvableApiException) {
                try {
                    locationSettingsRequested = true
                    changeSettings(it)
                } catch (sendEx: IntentSender.SendIntentException) {
                    fail()
                }
            } else {
                fail()
            }
        }

    }

    private fun getLocation(changeSettings: (exception: ResolvableApiException) -> Unit,
                            success: (location: Location) -> Unit, fail: () -> Unit = {}, loading: () -> Unit) {
        fusedLocationClient.lastLocation
                .addOnSuccessListener {
                    // A null location means checking settings if that hasn't been done, otherwise
                    // starting updates; a non-null one goes to success.
                    if (it == null && !locationSettingsRequested) {
                        requestLocation(changeSettings, success, fail, loading)
                    } else if (it == null && locationSettingsRequested) {
                        requestLocationUpdates(changeSettings, success, fail, loading)
                    } else if (it == null) {
                        fail()
                    } else {
                        success(it)
                    }
                }
                .addOnFailureListener {
                    // A failed read retries through the settings check once; after that it fails.
                    if (!locationSettingsRequested) {
                        requestLocation(changeSettings, success, fail, loading)
                    } else {
                        fail()
                    }
                }

    }
}
