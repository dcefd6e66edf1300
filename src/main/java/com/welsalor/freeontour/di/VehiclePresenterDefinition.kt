/*
 * Provides the vehicle presenter, resolving only the profile API manager from the Koin scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.profile.vehicle.VehicleMvp
import com.welsalor.freeontour.main.profile.vehicle.VehiclePresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VehiclePresenterDefinition : (Scope, DefinitionParameters) -> VehicleMvp.Presenter {
    /**
     * Each invoke constructs a new presenter around whatever ApiProfileManager the scope returns.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): VehicleMvp.Presenter {
        return VehiclePresenter(
            scope.get<ApiProfileManager>()
        )
    }
}
