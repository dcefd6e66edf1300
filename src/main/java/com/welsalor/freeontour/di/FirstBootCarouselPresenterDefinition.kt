package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.first_boot.FirstBootCarouselMvp
import com.welsalor.freeontour.first_boot.FirstBootCarouselPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection factory for [FirstBootCarouselPresenter].
 * It resolves the necessary [Context] dependency from the scope to create the presenter.
 */
internal object FirstBootCarouselPresenterDefinition : (Scope, DefinitionParameters) -> FirstBootCarouselMvp.Presenter {

    override operator fun invoke(scope: Scope, params: DefinitionParameters): FirstBootCarouselMvp.Presenter {
        // Context is the only dependency; if the container has no Context definition this throws
        // and no presenter is created.
        val context: Context = scope.get()

        // A new presenter is built on every call.
        return FirstBootCarouselPresenter(context)
    }
}
