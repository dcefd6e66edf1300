package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.profile.card.edit.EditCardMvp
import com.welsalor.freeontour.main.profile.card.edit.EditCardPresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Formatter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection factory for [EditCardPresenter].
 * This object is responsible for creating and providing instances of the presenter,
 * resolving its dependencies ([ApiCardManager], [ApiProfileManager], etc.) from the scope.
 */
internal object EditCardPresenterDefinition : (Scope, DefinitionParameters) -> EditCardMvp.Presenter {

    /**
     * Each of the four lookups throws if its type has no definition, and the presenter is only
     * constructed once all of them have resolved.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): EditCardMvp.Presenter {
        // Resolve all of the dependencies required by the presenter's constructor.
        val cardManager: ApiCardManager = scope.get()
        val profileManager: ApiProfileManager = scope.get()
        val formatter: Formatter = scope.get()
        // Context is taken from the container rather than passed as a parameter, so it is whatever
        // Context has been registered there.
        val context: Context = scope.get()

        // Create and return the presenter with all of its dependencies.
        return EditCardPresenter(
            cardManager,
            profileManager,
            formatter,
            context
        )
    }
}
