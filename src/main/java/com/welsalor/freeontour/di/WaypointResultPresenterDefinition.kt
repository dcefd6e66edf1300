/*
 * Koin definition for the waypoint search result presenter, handed out as
 * WaypointResultMvp.Presenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultMvp
import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WaypointResultPresenterDefinition : (Scope, DefinitionParameters) -> WaypointResultMvp.Presenter {
    override fun invoke(scope: Scope, params: DefinitionParameters): WaypointResultMvp.Presenter {
        // All eight arguments come from the scope, each resolved by the type of the constructor
        // parameter it fills, so the lookups follow that parameter order.
        return WaypointResultPresenter(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }
}
