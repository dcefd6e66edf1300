/*
 * Builds the apply-card presenter for Koin. When the container asks for an ApplyCardMvp.Presenter,
 * invoke pulls six collaborators out of the requesting scope and passes them to a fresh
 * ApplyCardPresenter.
 */
package com.welsalor.freeontour.di

import android.content.Context

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.profile.card.apply.ApplyCardMvp
import com.welsalor.freeontour.main.profile.card.apply.ApplyCardPresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.utils.TextValidator

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApplyCardPresenterDefinition : Function2<Scope, DefinitionParameters, ApplyCardMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ApplyCardMvp.Presenter {
        // Each invoke constructs a new presenter. Each scope.get throws a Koin resolution error if
        // its type has no definition, so the presenter is only built once all six beans are
        // available.
        return ApplyCardPresenter(
            scope.get<ApiCardManager>(),
            scope.get<ApiProfileManager>(),
            scope.get<TextValidator>(),
            scope.get<Formatter>(),
            scope.get<Context>(),
            scope.get<FirebaseLogging>()
        )
    }
}
