package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesMvp
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition for the [AllFavoritesPresenter].
 * This object is responsible for creating and providing instances of the presenter,
 * resolving its dependencies ([ApiManager], [ApiPlacesManager], etc.) from the scope.
 */
internal object AllFavoritesPresenterDefinition : (Scope, DefinitionParameters) -> AllFavoritesMvp.Presenter {

    /**
     * ApiManager and ApiPlacesManager are resolved as separate types, so the container needs a
     * definition for each.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): AllFavoritesMvp.Presenter {
        // Resolve all the dependencies required by the AllFavoritesPresenter's constructor.
        val manager: ApiManager = scope.get()
        val placesManager: ApiPlacesManager = scope.get()
        val formatter: Formatter = scope.get()
        val context: Context = scope.get()
        // Arguments are passed positionally, so their order has to match the constructor's
        // parameter order.
        val preferences: Preferences = scope.get()

        // Create and return the presenter with all of its dependencies.
        return AllFavoritesPresenter(manager, placesManager, formatter, context, preferences)
    }
}
