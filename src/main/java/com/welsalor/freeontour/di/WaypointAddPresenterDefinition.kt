/*
 * Builds the waypoint-add presenter by combining the API manager, a waypoint converter,
 * input/output and permission helpers, and the Android Context, all resolved by type from the
 * scope.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.routes.waypoint.Converter
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddMvp
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WaypointAddPresenterDefinition : (Scope, DefinitionParameters) -> WaypointAddMvp.Presenter {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): WaypointAddMvp.Presenter {
        // The Context is looked up like any other dependency, so the scope must be able to supply
        // one or construction fails.
        return WaypointAddPresenter(
            scope.get<ApiManager>(),
            scope.get<Converter>(),
            scope.get<InputOutput>(),
            scope.get<Permissions>(),
            scope.get<Context>()
        )
    }
}
