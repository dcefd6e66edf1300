/*
 * Koin definition that builds the route-details waypoint presenter and returns it as
 * WaypointMvp.Presenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.details.waypoint.WaypointMvp
import com.welsalor.freeontour.main.routes.details.waypoint.WaypointPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WaypointPresenterDefinition : (Scope, DefinitionParameters) -> WaypointMvp.Presenter {
    override fun invoke(scope: Scope, params: DefinitionParameters): WaypointMvp.Presenter {
        // Each of the five scope.get() calls is typed by the constructor parameter it fills, and
        // the definition parameters go unused.
        return WaypointPresenter(scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }
}
