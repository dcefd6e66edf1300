/*
 * Builds the route details presenter, the widest of these definitions. Its ten collaborators are
 * each looked up in the Koin scope and passed straight to the RouteDetailsPresenter constructor:
 * preferences, the API, profile and socket managers, the route client, formatting, Gson, logging
 * and device helpers.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.details.RouteDetailsMvp
import com.welsalor.freeontour.main.routes.details.RouteDetailsPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SocketManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteDetailsPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteDetailsMvp.Presenter> {
    /**
     * Context comes from the scope like every other dependency, so the presenter receives whatever
     * Context the module binds.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): RouteDetailsMvp.Presenter =
        RouteDetailsPresenter(
            scope.get<Preferences>(),
            scope.get<ApiManager>(),
            scope.get<ApiProfileManager>(),
            scope.get<Context>(),
            scope.get<RouteClient>(),
            scope.get<Formatter>(),
            scope.get<SocketManager>(),
            scope.get<Gson>(),
            scope.get<FirebaseLogging>(),
            scope.get<Device>()
        )
}
