/*
 * Registers the onboarding screens' presenters with Koin. Each presenter interface is bound to a
 * factory lambda defined in this package, so injection sites depend only on the interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.onboarding.login.LoginMvp
import com.welsalor.freeontour.onboarding.register.preferences.RegisterPreferencesMvp
import com.welsalor.freeontour.onboarding.register.profile.RegisterProfileMvp
import com.welsalor.freeontour.onboarding.register.vehicle_info.RegisterVehicleInfoMvp
import org.koin.dsl.module

val onboardingModule = module {
    // A factory definition builds a new presenter on every lookup, so two screens asking for the
    // same presenter get separate instances.
    factory<LoginMvp.Presenter>(definition = loginPresenterFactory )

    factory<RegisterProfileMvp.Presenter>(definition = registerProfilePresenterFactory )

    factory<RegisterVehicleInfoMvp.Presenter>(definition = registerVehicleInfoPresenterFactory )

    factory<RegisterPreferencesMvp.Presenter>(definition = registerPreferencesPresenterFactory )
}
