package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseInstanceIdMvp
import com.welsalor.freeontour.firebase.FirebaseInstanceIdPresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection definition for [FirebaseInstanceIdPresenter].
 * This factory resolves and injects the required dependencies (profile manager,
 * preferences, and context) into the presenter when it is requested.
 */
internal object FirebaseInstanceIdPresenterDefinition : (Scope, DefinitionParameters) -> FirebaseInstanceIdMvp.Presenter {

    /**
     * All three lookups must succeed before the presenter is built; the first missing definition
     * throws from scope.get().
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): FirebaseInstanceIdMvp.Presenter {
        // Resolve and inject the necessary dependencies from the scope.
        val profileManager: ApiProfileManager = scope.get()
        // The managers and preferences are passed positionally, in constructor order.
        val preferences: Preferences = scope.get()
        val context: Context = scope.get()

        // Create and return the presenter with all of its dependencies.
        return FirebaseInstanceIdPresenter(
            profileManager,
            preferences,
            context
        )
    }
}
