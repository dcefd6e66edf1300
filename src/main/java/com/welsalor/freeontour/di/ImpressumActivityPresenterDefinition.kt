package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.impressum.ImpressumActivityMvp
import com.welsalor.freeontour.main.impressum.ImpressumActivityPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Defines a factory for creating [ImpressumActivityMvp.Presenter] instances.
 * This is used by the dependency injection container (Koin) to resolve the presenter.
 */
internal object ImpressumActivityPresenterDefinition : (Scope, DefinitionParameters) -> ImpressumActivityMvp.Presenter {

    /**
     * The factory method that creates and returns a new ImpressumActivityPresenter instance.
     * It resolves the necessary dependency ([Context]) from the current scope.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ImpressumActivityMvp.Presenter {
        // Throws if the container has no Context definition, so the presenter is never built
        // without one.
        val context: Context = scope.get()

        // Every invocation constructs a fresh presenter; reuse, if any, is decided by how this
        // factory is registered.
        return ImpressumActivityPresenter(context)
    }
}
