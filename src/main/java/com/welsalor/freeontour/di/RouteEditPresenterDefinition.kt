/*
 * Koin factory for the route editing presenter. It resolves ten dependencies from the scope,
 * including the waypoint Converter, location manager and permissions helper, and hands them by
 * position to RouteEditPresenter.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.routes.details.edit.RouteEditMvp
import com.welsalor.freeontour.main.routes.details.edit.RouteEditPresenter
import com.welsalor.freeontour.main.routes.waypoint.Converter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteEditPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteEditMvp.Presenter> {
    /**
     * All ten requested types are distinct, so each binding is looked up once per call. If any one
     * is missing, the whole construction throws before the presenter exists.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RouteEditMvp.Presenter =
        RouteEditPresenter(
            scope.get<ApiManager>(),
            scope.get<Context>(),
            scope.get<Converter>(),
            scope.get<RouteClient>(),
            scope.get<Formatter>(),
            scope.get<FirebaseLogging>(),
            scope.get<Device>(),
            scope.get<LocationManager>(),
            scope.get<Permissions>(),
            scope.get<Preferences>()
        )
}
