/*
 * Creates the settings presenter from nine collaborators resolved by type from the scope: profile
 * API, text validation, Context, preferences, device info, logging, route and place filters, and
 * the route client.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.profile.settings.SettingsMvp
import com.welsalor.freeontour.main.profile.settings.SettingsPresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.TextValidator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsPresenterDefinition : (Scope, DefinitionParameters) -> SettingsMvp.Presenter {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): SettingsMvp.Presenter {
        // Arguments are resolved left to right, so if a later type is missing from the scope the
        // earlier lookups have already run before Koin throws and nothing is returned.
        return SettingsPresenter(
            scope.get<ApiProfileManager>(),
            scope.get<TextValidator>(),
            scope.get<Context>(),
            scope.get<Preferences>(),
            scope.get<Device>(),
            scope.get<FirebaseLogging>(),
            scope.get<RoutesFilters>(),
            scope.get<PlacesFilters>(),
            scope.get<RouteClient>()
        )
    }
}
