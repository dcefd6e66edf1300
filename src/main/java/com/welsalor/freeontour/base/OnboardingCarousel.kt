/*
 * Contract for a screen that can show the onboarding carousel.
 */
package com.welsalor.freeontour.base

interface OnboardingCarousel {
    fun showOnboardingCarousel()
}
