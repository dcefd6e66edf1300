/*
 * Thin logging wrappers that forward to Timber, and lookups that map a waypoint type string to a
 * drawable resource id. The grey flag picks the inactive or grey variant, and unknown or null
 * types fall back to the text icon.
 */
package com.welsalor.freeontour.extensions

import com.welsalor.freeontour.R
import timber.log.Timber

fun log(message: String) {
   Timber.d(message)
}

fun log(exception: Exception) {
   Timber.e(exception)
}

fun log(throwable: Throwable) {
   Timber.e(throwable)
}

/**
 * The JvmName is needed because this extension compiles to the same static log(Throwable)
 * signature as the function above.
 */
@JvmName("logThrowable")
fun Throwable.log() {
   Timber.e(this)
}

fun logError(message: String) {
   Timber.e(message)
}

/**
 * "geo" and "via" share the same icons, and any other value, including null, gets the text icon.
 */
fun getWaypointIcon(type: String?, grey: Boolean = false): Int {
   return when (type) {
      "partner" -> if (grey) R.drawable.ic_waypoint_partner_grey else R.drawable.ic_waypoint_partner
      "geo" -> if (grey) R.drawable.ic_waypoint_geo_gray else R.drawable.ic_waypoint_geo
      "via" -> if (grey) R.drawable.ic_waypoint_geo_gray else R.drawable.ic_waypoint_geo
      "pitch" -> if (grey) R.drawable.ic_waypoint_pitch_grey else R.drawable.ic_waypoint_pitch
      "camping" -> if (grey) R.drawable.ic_waypoint_camping_grey else R.drawable.ic_waypoint_camping
      else -> if (grey) R.drawable.ic_waypoint_text_grey else R.drawable.ic_waypoint_text
   }
}

/**
 * isPartner only matters for "camping"; for example "camping" with grey and isPartner both true
 * gives camping_partner_inactive.
 */
fun getWaypointMapIcon(type: String?, grey: Boolean = false, isPartner: Boolean = false): Int {
   return when (type) {
      "partner" -> if (grey) R.drawable.ic_waypoint_map_partner_inactive else R.drawable.ic_waypoint_map_partner
      "geo" -> if (grey) R.drawable.ic_waypoint_map_poi_inactive else R.drawable.ic_waypoint_map_poi
      "via" -> if (grey) R.drawable.ic_waypoint_map_poi_inactive else R.drawable.ic_waypoint_map_poi
      "pitch" -> if (grey) R.drawable.ic_waypoint_map_pitch_inactive else R.drawable.ic_waypoint_map_pitch
      "camping" ->
         if (grey && isPartner) R.drawable.ic_waypoint_map_camping_partner_inactive
         else if (grey) R.drawable.ic_waypoint_map_camping_inactive
         else if (isPartner) R.drawable.ic_waypoint_map_camping_partner_active
         else R.drawable.ic_waypoint_map_camping
      else -> if (grey) R.drawable.ic_waypoint_text_grey else R.drawable.ic_waypoint_text
   }
}

fun getEnvironment(): String {
   return (if ("".isEmpty()) "Production" else "")
      .lowercase()
}
