/*
 * Supplies the send-to-car bottom sheet presenter, whose only dependency is the route client taken
 * from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheetMvp
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheetPresenter
import com.welsalor.freeontour.routesender.RouteClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SendToCarBottomSheetPresenterDefinition : (Scope, DefinitionParameters) -> SendToCarBottomSheetMvp.Presenter {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): SendToCarBottomSheetMvp.Presenter {
        // If the scope cannot resolve a RouteClient, the lookup failure propagates out of invoke
        // and no presenter is built.
        return SendToCarBottomSheetPresenter(
            scope.get<RouteClient>()
        )
    }
}
