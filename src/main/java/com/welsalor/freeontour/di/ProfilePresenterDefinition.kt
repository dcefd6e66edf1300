/*
 * Wires the main profile presenter for Koin from twelve scope lookups: the API, profile and
 * authentication managers, Formatter, InputOutput, Permissions, Preferences, Device, the Android
 * Context, FirebaseLogging, and the route and place filter holders. invoke resolves them in
 * argument order and returns a new ProfilePresenter behind the ProfileMvp.Presenter interface.
 */
package com.welsalor.freeontour.di

import android.content.Context

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.profile.ProfileMvp
import com.welsalor.freeontour.main.profile.ProfilePresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfilePresenterDefinition : Function2<Scope, DefinitionParameters, ProfileMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProfileMvp.Presenter {
        // Each constructor parameter is filled by one positional scope.get. A parameter added to
        // ProfilePresenter therefore needs a matching lookup in the same position, or this call
        // will not compile unless that parameter has a default.
        return ProfilePresenter(
            scope.get<ApiManager>(),
            scope.get<ApiProfileManager>(),
            scope.get<ApiAuthenticationManager>(),
            scope.get<Formatter>(),
            scope.get<InputOutput>(),
            scope.get<Permissions>(),
            scope.get<Preferences>(),
            scope.get<Device>(),
            scope.get<Context>(),
            scope.get<FirebaseLogging>(),
            scope.get<RoutesFilters>(),
            scope.get<PlacesFilters>()
        )
    }
}
