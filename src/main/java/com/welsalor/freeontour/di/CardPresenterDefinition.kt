package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.profile.card.details.CardMvp
import com.welsalor.freeontour.main.profile.card.details.CardPresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection definition for [CardPresenter].
 * This factory resolves and injects the required dependencies (managers, formatter,
 * device, and context) into the presenter when it is requested.
 */
internal object CardPresenterDefinition : (Scope, DefinitionParameters) -> CardMvp.Presenter {

    /**
     * Dependencies are resolved one by one in this order, so the first unregistered type throws
     * and the presenter is never built. Each call returns a new presenter.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): CardMvp.Presenter {
        // Resolve and inject the necessary dependencies from the scope.
        val profileManager: ApiProfileManager = scope.get()
        val cardManager: ApiCardManager = scope.get()
        val formatter: Formatter = scope.get()
        val device: Device = scope.get()
        // Context comes from the container, so it is whichever Context has been registered there.
        val context: Context = scope.get()

        // Create and return the presenter with all of its dependencies.
        return CardPresenter(
            profileManager,
            cardManager,
            formatter,
            device,
            context
        )
    }
}
