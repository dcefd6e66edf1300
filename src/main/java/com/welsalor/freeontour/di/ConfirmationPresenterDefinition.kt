package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.profile.card.confirm.ConfirmationMvp
import com.welsalor.freeontour.main.profile.card.confirm.ConfirmationPresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection factory for [ConfirmationPresenter].
 * This object is responsible for creating and providing instances of the presenter,
 * resolving its dependencies ([ApiCardManager], [ApiProfileManager]) from the scope.
 */
internal object ConfirmationPresenterDefinition : (Scope, DefinitionParameters) -> ConfirmationMvp.Presenter {

    /**
     * Resolution runs in declaration order; if ApiCardManager has no definition, scope.get()
     * throws before ApiProfileManager is looked up and no presenter is built.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ConfirmationMvp.Presenter {
        // Resolve all of the dependencies required by the presenter's constructor.
        val cardManager: ApiCardManager = scope.get()
        // Arguments are positional and must stay in the constructor's order.
        val profileManager: ApiProfileManager = scope.get()

        // Create and return the presenter with all of its dependencies.
        return ConfirmationPresenter(
            cardManager,
            profileManager
        )
    }
}
