package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.profile.favorites.FavoritesMvp
import com.welsalor.freeontour.main.profile.favorites.FavoritesPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The definition for the [FavoritesPresenter].
 * This object is responsible for creating and providing instances of the presenter,
 * resolving its dependencies ([ApiManager], [ApiPlacesManager], etc.) from the scope.
 */
internal object FavoritesPresenterDefinition : (Scope, DefinitionParameters) -> FavoritesMvp.Presenter {

    /**
     * Six lookups run in order before construction; any missing definition aborts with an
     * exception and no presenter is returned.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): FavoritesMvp.Presenter {
        // Resolve all the dependencies required by the FavoritesPresenter's constructor.
        val manager: ApiManager = scope.get()
        val placesManager: ApiPlacesManager = scope.get()
        val formatter: Formatter = scope.get()
        val device: Device = scope.get()
        val context: Context = scope.get()
        // Arguments are positional, so this order must track the FavoritesPresenter constructor.
        // Here Device sits between formatter and context, unlike AllFavoritesPresenter, which
        // takes no Device.
        val preferences: Preferences = scope.get()

        // Create and return the presenter with all of its dependencies.
        return FavoritesPresenter(
            manager,
            placesManager,
            formatter,
            device,
            context,
            preferences
        )
    }
}
