/*
 * Koin definition for the profile details presenter. invoke gathers eight beans: the profile and
 * authentication API managers, Formatter, Preferences, Device, both filter holders and
 * FirebaseLogging. It passes them in that order to a new ProfileDetailsPresenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.profile.details.ProfileDetailsMvp
import com.welsalor.freeontour.main.profile.details.ProfileDetailsPresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileDetailsPresenterDefinition : Function2<Scope, DefinitionParameters, ProfileDetailsMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProfileDetailsMvp.Presenter {
        // RoutesFilters and PlacesFilters come from the same scope as the other lookups. This
        // presenter therefore receives the same PlacesFilters instance the places definitions in
        // this package get from that scope.
        return ProfileDetailsPresenter(
            scope.get<ApiProfileManager>(),
            scope.get<ApiAuthenticationManager>(),
            scope.get<Formatter>(),
            scope.get<Preferences>(),
            scope.get<Device>(),
            scope.get<RoutesFilters>(),
            scope.get<PlacesFilters>(),
            scope.get<FirebaseLogging>()
        )
    }
}
