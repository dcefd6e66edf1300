/*
 * Holds the tag under which the preferences screen replaces the container.
 */
@file:JvmName("RegisterVehicleInfoFragmentKt")

package com.welsalor.freeontour.onboarding.register.vehicle_info

const val REGISTER_PREFERENCES_FRAGMENT = "register_preferences_fragment"
