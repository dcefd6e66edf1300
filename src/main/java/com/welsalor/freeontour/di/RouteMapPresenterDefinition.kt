/*
 * Wires the route map presenter into Koin. Invoking the object asks the scope for eight
 * collaborators, from the profile and API managers through location, route client, permissions,
 * device and preferences, and returns them in a new RouteMapPresenter.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.routes.details.map.RouteMapMvp
import com.welsalor.freeontour.main.routes.details.map.RouteMapPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteMapPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteMapMvp.Presenter> {
    /**
     * The get calls run top to bottom when the presenter is built, so a missing definition for any
     * of the eight types aborts construction with an exception from Koin.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RouteMapMvp.Presenter =
        RouteMapPresenter(
            scope.get<ApiProfileManager>(),
            scope.get<LocationManager>(),
            scope.get<RouteClient>(),
            scope.get<Permissions>(),
            scope.get<Context>(),
            scope.get<Device>(),
            scope.get<ApiManager>(),
            scope.get<Preferences>()
        )
}
