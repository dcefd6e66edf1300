/*
 * Builds the vehicle info registration presenter for Koin from a single profile manager resolved
 * out of the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.onboarding.register.vehicle_info.RegisterVehicleInfoMvp
import com.welsalor.freeontour.onboarding.register.vehicle_info.RegisterVehicleInfoPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Parameters given at injection time are discarded. The profile manager must already be bound in
 * the scope, or Koin resolution fails here.
 */
internal val registerVehicleInfoPresenterFactory: (Scope, DefinitionParameters) -> RegisterVehicleInfoMvp.Presenter = { scope, _ ->
    val apiProfileManager : ApiProfileManager = scope.get()
    RegisterVehicleInfoPresenter(apiProfileManager)
}
