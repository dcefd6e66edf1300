/*
 * Builds the vehicle-edit presenter from the profile API manager and the logging component, both
 * resolved from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditMvp
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditPresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VehicleEditPresenterDefinition : (Scope, DefinitionParameters) -> VehicleEditMvp.Presenter {
    /**
     * Constructor order is API manager first, then logging; the definition parameters are not
     * used.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): VehicleEditMvp.Presenter {
        return VehicleEditPresenter(
            scope.get<ApiProfileManager>(),
            scope.get<FirebaseLogging>()
        )
    }
}
