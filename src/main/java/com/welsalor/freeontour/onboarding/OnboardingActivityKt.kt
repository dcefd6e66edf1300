/*
 * Fragment tags shared by onboarding screens; FORGOT_FRAGMENT tags the password-reset fragment.
 */
@file:JvmName("OnboardingActivityKt")

package com.welsalor.freeontour.onboarding

const val FORGOT_FRAGMENT = "forgot_fragment"
const val REGISTER_PROFILE_FRAGMENT = "register_profile_fragment"
