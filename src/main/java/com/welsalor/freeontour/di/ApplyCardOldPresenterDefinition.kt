/*
 * Gives Koin a factory for ApplyCardOldMvp.Presenter. It builds ApplyCardOldPresenter from the
 * card and profile API managers, the text validator, the formatter, Context and the Firebase
 * logger, all taken from the scope that is asked for the presenter.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.profile.card.applyold.ApplyCardOldMvp
import com.welsalor.freeontour.main.profile.card.applyold.ApplyCardOldPresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.utils.TextValidator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApplyCardOldPresenterDefinition : Function2<Scope, DefinitionParameters, ApplyCardOldMvp.Presenter> {
    /**
     * Each scope.get looks up its dependency by type at the moment of the call. All six types must
     * already be declared in the scope, or building the presenter fails.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): ApplyCardOldMvp.Presenter = ApplyCardOldPresenter(
        scope.get<ApiCardManager>(),
        scope.get<ApiProfileManager>(),
        scope.get<TextValidator>(),
        scope.get<Formatter>(),
        scope.get<Context>(),
        scope.get<FirebaseLogging>()
    )
}
