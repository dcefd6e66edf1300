/*
 * Provides the waypoint-filter presenter, which takes no dependencies.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.waypoint.filter.WaypointFilterMvp
import com.welsalor.freeontour.main.routes.waypoint.filter.WaypointFilterPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WaypointFilterPresenterDefinition : (Scope, DefinitionParameters) -> WaypointFilterMvp.Presenter {
    /**
     * Neither the scope nor the definition parameters are read; invoke just constructs a new
     * presenter.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): WaypointFilterMvp.Presenter {
        return WaypointFilterPresenter()
    }
}
