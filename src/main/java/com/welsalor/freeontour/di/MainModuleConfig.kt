/*
 * Declares one Koin module that tells the dependency container how to build the app's presenters,
 * network clients and helper objects. Each presenter is bound to its Mvp.Presenter interface as a
 * factory, so every lookup builds a fresh presenter; the remaining entries are singles, built once
 * on first lookup and then shared. Constructor arguments are filled by get(), which finds another
 * definition by the parameter's declared type, or by name where two definitions share a type.
 * Definitions run lazily when first requested, so their order in the block does not matter, but
 * every type a get() asks for must be defined in the started container.
 */
package com.welsalor.freeontour.di

import android.preference.PreferenceManager

import com.welsalor.freeontour.firebase.FirebaseInstanceIdMvp
import com.welsalor.freeontour.firebase.FirebaseInstanceIdPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.first_boot.FirstBootCarouselMvp
import com.welsalor.freeontour.first_boot.FirstBootCarouselPresenter
import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.MainMvp
import com.welsalor.freeontour.main.MainPresenter
import com.welsalor.freeontour.main.articles.ArticlesMvp
import com.welsalor.freeontour.main.articles.ArticlesPresenter
import com.welsalor.freeontour.main.articles.details.ArticleDetailsMvp
import com.welsalor.freeontour.main.articles.details.ArticleDetailsPresenter
import com.welsalor.freeontour.main.comments.CommentsMvp
import com.welsalor.freeontour.main.comments.CommentsPresenter
import com.welsalor.freeontour.main.impressum.ImpressumActivityMvp
import com.welsalor.freeontour.main.impressum.ImpressumActivityPresenter
import com.welsalor.freeontour.main.input.PopupEditTextMvp
import com.welsalor.freeontour.main.input.PopupEditTextPresenter
import com.welsalor.freeontour.main.partners.PartnersMvp
import com.welsalor.freeontour.main.partners.PartnersPresenter
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesMvp
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesPresenter
import com.welsalor.freeontour.main.partners.details.PartnerActivityMvp
import com.welsalor.freeontour.main.partners.details.PartnerActivityPresenter
import com.welsalor.freeontour.main.partners.details.PartnerDetailsMvp
import com.welsalor.freeontour.main.partners.details.PartnerDetailsPresenter
import com.welsalor.freeontour.main.partners.search.PartnerResultMvp
import com.welsalor.freeontour.main.partners.search.PartnerResultPresenter
import com.welsalor.freeontour.main.partners.search.PartnerSearchMvp
import com.welsalor.freeontour.main.partners.search.PartnerSearchPresenter
import com.welsalor.freeontour.main.places.PlacesMvp
import com.welsalor.freeontour.main.places.PlacesPresenter
import com.welsalor.freeontour.main.places.camping.CampingPlacesMvp
import com.welsalor.freeontour.main.places.camping.CampingPlacesPresenter
import com.welsalor.freeontour.main.places.details.CampingDetailsMvp
import com.welsalor.freeontour.main.places.details.CampingDetailsPresenter
import com.welsalor.freeontour.main.places.details.bonus.CampingBonusMvp
import com.welsalor.freeontour.main.places.details.bonus.CampingBonusPresenter
import com.welsalor.freeontour.main.places.details.description.CampingDescriptionMvp
import com.welsalor.freeontour.main.places.details.description.CampingDescriptionPresenter
import com.welsalor.freeontour.main.places.details.location.CampingLocationMvp
import com.welsalor.freeontour.main.places.details.location.CampingLocationPresenter
import com.welsalor.freeontour.main.places.details.rate.CampingRateMvp
import com.welsalor.freeontour.main.places.details.rate.CampingRatePresenter
import com.welsalor.freeontour.main.places.details.rate.PitchRateMvp
import com.welsalor.freeontour.main.places.details.rate.PitchRatePresenter
import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsMvp
import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsPresenter
import com.welsalor.freeontour.main.places.details.reviews.PitchReviewsMvp
import com.welsalor.freeontour.main.places.details.reviews.PitchReviewsPresenter
import com.welsalor.freeontour.main.places.filter.CampingFilterMvp
import com.welsalor.freeontour.main.places.filter.CampingFilterPresenter
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.main.places.landscape.PlacesTabletPresenter
import com.welsalor.freeontour.main.places.landscape.list.PlacesListMvp
import com.welsalor.freeontour.main.places.landscape.list.PlacesListPresenter
import com.welsalor.freeontour.main.places.map.PlaceMapMvp
import com.welsalor.freeontour.main.places.map.PlaceMapPresenter
import com.welsalor.freeontour.main.places.pitches.PitchesMvp
import com.welsalor.freeontour.main.places.pitches.PitchesPresenter
import com.welsalor.freeontour.main.places.search.PlaceResultMvp
import com.welsalor.freeontour.main.places.search.PlaceResultPresenter
import com.welsalor.freeontour.main.places.search.PlaceSearchMvp
import com.welsalor.freeontour.main.places.search.PlaceSearchPresenter
import com.welsalor.freeontour.main.profile.ProfileMvp
import com.welsalor.freeontour.main.profile.ProfilePresenter
import com.welsalor.freeontour.main.profile.card.add.AddCardMvp
import com.welsalor.freeontour.main.profile.card.add.AddCardPresenter
import com.welsalor.freeontour.main.profile.card.apply.ApplyCardMvp
import com.welsalor.freeontour.main.profile.card.apply.ApplyCardPresenter
import com.welsalor.freeontour.main.profile.card.applyold.ApplyCardOldMvp
import com.welsalor.freeontour.main.profile.card.applyold.ApplyCardOldPresenter
import com.welsalor.freeontour.main.profile.card.confirm.ConfirmationMvp
import com.welsalor.freeontour.main.profile.card.confirm.ConfirmationPresenter
import com.welsalor.freeontour.main.profile.card.details.CardMvp
import com.welsalor.freeontour.main.profile.card.details.CardPresenter
import com.welsalor.freeontour.main.profile.card.edit.EditCardMvp
import com.welsalor.freeontour.main.profile.card.edit.EditCardPresenter
import com.welsalor.freeontour.main.profile.confirm.UserConfirmationMvp
import com.welsalor.freeontour.main.profile.confirm.UserConfirmationPresenter
import com.welsalor.freeontour.main.profile.confirm.register.UserRegisterConfirmationMvp
import com.welsalor.freeontour.main.profile.confirm.register.UserRegisterConfirmationPresenter
import com.welsalor.freeontour.main.profile.details.ProfileDetailsMvp
import com.welsalor.freeontour.main.profile.details.ProfileDetailsPresenter
import com.welsalor.freeontour.main.profile.details.reservations.WebViewMvp
import com.welsalor.freeontour.main.profile.details.reservations.WebViewPresenter
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesMvp
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesPresenter
import com.welsalor.freeontour.main.profile.favorites.FavoritesMvp
import com.welsalor.freeontour.main.profile.favorites.FavoritesPresenter
import com.welsalor.freeontour.main.profile.notifications.NotificationMvp
import com.welsalor.freeontour.main.profile.notifications.NotificationPresenter
import com.welsalor.freeontour.main.profile.settings.SettingsMvp
import com.welsalor.freeontour.main.profile.settings.SettingsPresenter
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditMvp
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditPresenter
import com.welsalor.freeontour.main.profile.vehicle.VehicleMvp
import com.welsalor.freeontour.main.profile.vehicle.VehiclePresenter
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesMvp
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesPresenter
import com.welsalor.freeontour.main.routes.RoutesMvp
import com.welsalor.freeontour.main.routes.RoutesPresenter
import com.welsalor.freeontour.main.routes.add.RouteAddMvp
import com.welsalor.freeontour.main.routes.add.RouteAddPresenter
import com.welsalor.freeontour.main.routes.details.RouteDetailsMvp
import com.welsalor.freeontour.main.routes.details.RouteDetailsPresenter
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheetMvp
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheetPresenter
import com.welsalor.freeontour.main.routes.details.edit.RouteEditMvp
import com.welsalor.freeontour.main.routes.details.edit.RouteEditPresenter
import com.welsalor.freeontour.main.routes.details.map.RouteMapMvp
import com.welsalor.freeontour.main.routes.details.map.RouteMapPresenter
import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheetMvp
import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheetPresenter
import com.welsalor.freeontour.main.routes.details.waypoint.WaypointMvp
import com.welsalor.freeontour.main.routes.details.waypoint.WaypointPresenter
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheetMvp
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheetPresenter
import com.welsalor.freeontour.main.routes.filter.RouteFilterMvp
import com.welsalor.freeontour.main.routes.filter.RouteFilterPresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.main.routes.list.RoutesListMvp
import com.welsalor.freeontour.main.routes.list.RoutesListPresenter
import com.welsalor.freeontour.main.routes.search.RouteResultMvp
import com.welsalor.freeontour.main.routes.search.RouteResultPresenter
import com.welsalor.freeontour.main.routes.search.RouteSearchMvp
import com.welsalor.freeontour.main.routes.search.RouteSearchPresenter
import com.welsalor.freeontour.main.routes.waypoint.Converter
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddMvp
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddPresenter
import com.welsalor.freeontour.main.routes.waypoint.add.categories.CategoriesMvp
import com.welsalor.freeontour.main.routes.waypoint.add.categories.CategoriesPresenter
import com.welsalor.freeontour.main.routes.waypoint.filter.WaypointFilterMvp
import com.welsalor.freeontour.main.routes.waypoint.filter.WaypointFilterPresenter
import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultMvp
import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultPresenter
import com.welsalor.freeontour.main.search.SearchMvp
import com.welsalor.freeontour.main.search.SearchPresenter
import com.welsalor.freeontour.main.search.result.SearchResultMvp
import com.welsalor.freeontour.main.search.result.SearchResultPresenter
import com.welsalor.freeontour.network.api.FotApi
import com.welsalor.freeontour.network.api.FotApiOauth
import com.welsalor.freeontour.network.api.FotEndpointWithoutApi
import com.welsalor.freeontour.network.api.FotOauth
import com.welsalor.freeontour.network.interceptors.Interceptor401
import com.welsalor.freeontour.network.interceptors.JSONInterceptor
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.managers.SocketManager
import com.welsalor.freeontour.network.pagination.Paginate
import com.welsalor.freeontour.onboarding.login.forgot.ForgotMvp
import com.welsalor.freeontour.onboarding.login.forgot.ForgotPresenter
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.TextValidator
import com.google.gson.Gson

import okhttp3.Interceptor

import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module

//
//	MAIN MODULE CONFIG
//
val mainModule = module {

	//PRESENTER
	factory<AddCardMvp.Presenter> { AddCardPresenter(get()) }
	// Binding to the interface type means callers must ask for AllFavoritesMvp.Presenter; a
	// request for the concrete AllFavoritesPresenter class finds no definition here. The get()
	// inside is resolved each time the factory runs, not when the module is loaded.
	factory<AllFavoritesMvp.Presenter> { AllFavoritesPresenter(get()) }
	// The two get() calls are resolved independently, each by its constructor parameter's type;
	// where a parameter's type is one of the singles below, this presenter receives the same
	// shared object that every other consumer of that type gets.
	factory<ApplyCardOldMvp.Presenter> { ApplyCardOldPresenter(get(), get()) }
	factory<ApplyCardMvp.Presenter> { ApplyCardPresenter(get(), get()) }
	factory<ArticleDetailsMvp.Presenter> { ArticleDetailsPresenter(get()) }
	// Worked example of factory scope: two screens that each inject SearchResultMvp.Presenter get
	// two separate SearchResultPresenter objects, so state held in one is not seen by the other;
	// only the singles passed in through get() are common to both.
	factory<SearchResultMvp.Presenter> { SearchResultPresenter(get(), get()) }
	factory<SearchMvp.Presenter> { SearchPresenter(get()) }
	factory<ArticlesMvp.Presenter> { ArticlesPresenter(get()) }
	factory<CampingBonusMvp.Presenter> { CampingBonusPresenter(get()) }
	factory<CampingDescriptionMvp.Presenter> { CampingDescriptionPresenter(get()) }
	factory<CampingDetailsMvp.Presenter> { CampingDetailsPresenter(get()) }
	factory<CampingFilterMvp.Presenter> { CampingFilterPresenter(get()) }
	factory<CampingLocationMvp.Presenter> { CampingLocationPresenter(get()) }
	factory<CampingPlacesMvp.Presenter> { CampingPlacesPresenter(get(), get()) }
	factory<CampingRateMvp.Presenter> { CampingRatePresenter(get()) }
	factory<CampingReviewsMvp.Presenter> { CampingReviewsPresenter(get()) }
	factory<CardMvp.Presenter> { CardPresenter(get()) }
	factory<CategoriesMvp.Presenter> { CategoriesPresenter(get()) }
	factory<CommentsMvp.Presenter> { CommentsPresenter(get(), get()) }
	factory<ConfirmationMvp.Presenter> { ConfirmationPresenter(get()) }
	factory<EditCardMvp.Presenter> { EditCardPresenter(get()) }
	factory<FavoritesMvp.Presenter> { FavoritesPresenter(get()) }
	factory<FirebaseInstanceIdMvp.Presenter> { FirebaseInstanceIdPresenter(get()) }
	factory<FirstBootCarouselMvp.Presenter> { FirstBootCarouselPresenter(get()) }
	// Three arguments, each looked up by type. If any parameter's type has no definition in the
	// container, the lookup throws when this presenter is first requested, not when the module is
	// loaded.
	factory<ForgotMvp.Presenter> { ForgotPresenter(get(), get(), get()) }
	factory<ImpressumActivityMvp.Presenter> { ImpressumActivityPresenter(get()) }
	factory<MainMvp.Presenter> { MainPresenter(get(), get()) }
	factory<NotificationMvp.Presenter> { NotificationPresenter(get()) }
	factory<PartnerActivityMvp.Presenter> { PartnerActivityPresenter(get()) }
	factory<PartnerDetailsMvp.Presenter> { PartnerDetailsPresenter(get()) }
	factory<PartnerResultMvp.Presenter> { PartnerResultPresenter(get(), get()) }
	factory<PartnerSearchMvp.Presenter> { PartnerSearchPresenter(get()) }
    factory<PartnersCategoriesMvp.Presenter> { PartnersCategoriesPresenter(get()) }
    factory<PartnersMvp.Presenter> { PartnersPresenter(get(), get()) }
    factory<PitchRateMvp.Presenter> { PitchRatePresenter(get()) }
    factory<PitchReviewsMvp.Presenter> { PitchReviewsPresenter(get()) }
	factory<PitchesMvp.Presenter> { PitchesPresenter(get(), get()) }
	factory<PlaceMapMvp.Presenter> { PlaceMapPresenter(get()) }
	factory<PlaceResultMvp.Presenter> { PlaceResultPresenter(get()) }
	factory<PlaceSearchMvp.Presenter> { PlaceSearchPresenter(get()) }
	factory<PlacesListMvp.Presenter> { PlacesListPresenter(get(), get()) }
	factory<PlacesMvp.Presenter> { PlacesPresenter(get()) }
	// Built with no arguments, so this presenter takes nothing from the container, and each
	// request still yields a new instance.
	factory<PopupEditTextMvp.Presenter> { PopupEditTextPresenter() }
	factory<ProfileDetailsMvp.Presenter> { ProfileDetailsPresenter(get()) }
	factory<ProfileMvp.Presenter> { ProfilePresenter(get()) }
	factory<RecommendedSearchesMvp.Presenter> { RecommendedSearchesPresenter(get()) }
	factory<RouteAddMvp.Presenter> { RouteAddPresenter(get()) }
	factory<RouteDetailsMvp.Presenter> { RouteDetailsPresenter(get(), get()) }
	factory<RouteEditMvp.Presenter> { RouteEditPresenter(get()) }
	factory<RouteFilterMvp.Presenter> { RouteFilterPresenter(get()) }
	factory<RouteMapMvp.Presenter> { RouteMapPresenter(get()) }
	factory<RouteResultMvp.Presenter> { RouteResultPresenter(get(), get()) }
	factory<RouteSearchMvp.Presenter> { RouteSearchPresenter(get()) }
	factory<RoutesListMvp.Presenter> { RoutesListPresenter(get(), get()) }
	factory<RoutesMvp.Presenter> { RoutesPresenter(get()) }
	factory<SettingsMvp.Presenter> { SettingsPresenter(get()) }
	factory<SendToCarBottomSheetMvp.Presenter> { SendToCarBottomSheetPresenter(get()) }
	factory<UserConfirmationMvp.Presenter> { UserConfirmationPresenter(get()) }
	factory<UserRegisterConfirmationMvp.Presenter> { UserRegisterConfirmationPresenter(get()) }
	factory<VehicleEditMvp.Presenter> { VehicleEditPresenter(get()) }
	factory<VehicleMvp.Presenter> { VehiclePresenter(get(), get()) }
	factory<WaypointAddMvp.Presenter> { WaypointAddPresenter(get()) }
	factory<WaypointFilterMvp.Presenter> { WaypointFilterPresenter(get()) }
	factory<WaypointMenuBottomSheetMvp.Presenter> { WaypointMenuBottomSheetPresenter(get()) }
    factory<WaypointMvp.Presenter> { WaypointPresenter(get()) }
	factory<WaypointResultMvp.Presenter> { WaypointResultPresenter(get(), get()) }
	factory<WebViewMvp.Presenter> { WebViewPresenter() }
    // Position in the block has no effect on lookup, since entries are keyed by bound type;
    // listing this one last changes nothing about when or how it is built.
    factory<MoreMenuBottomSheetMvp.Presenter> { MoreMenuBottomSheetPresenter(get()) }

	//SINGLETONS
	single { (Preferences.Singleton.getInstance(androidApplication())) }
	// Unlike every other presenter in this module, this one is a single: the first request creates
	// it, and all later requests from any screen receive that same object, so any state it keeps
	// lasts for the life of the container.
	single<PlacesTabletMvp.Presenter> { PlacesTabletPresenter() }
	// Both arguments are resolved by type before getInstance runs. Koin caches whatever
	// getInstance returns, so this definition calls getInstance at most once and later lookups
	// reuse the cached object.
	single { LocationManager.Singleton.getInstance(get(), get()) }
	single { Device.Singleton.getInstance(get()) }
	// These four getInstance calls take no arguments; wrapping them in single makes them available
	// to constructors through get() like any other definition.
	single { TextValidator.Singleton.getInstance() }
	single { Formatter.Singleton.getInstance() }
	single { Permissions.Singleton.getInstance() }
	single { InputOutput.Singleton.getInstance() }
	// PlacesFilters and RoutesFilters are singles, so every presenter that receives one through
	// get() holds the same object, and a change made to its state through one holder is seen by
	// all the others.
	single { PlacesFilters.Singleton.getInstance() }
	single { RoutesFilters.Singleton.getInstance() }
	// Combines the application context with four arguments resolved by type; any of those that are
	// singles and not yet built are created on demand, first, when this manager is first
	// requested.
	single { ApiAuthenticationManager.Singleton.getInstance(androidApplication(), get(), get(), get(), get()) }
	// androidApplication() returns the Application handed to Koin at start-up; if Koin was started
	// without an Android context, resolving this definition throws.
	single { ApiManager.Singleton.getInstance(androidApplication()) }
	// ApiPlacesManager is built by a plain constructor call rather than through a Singleton
	// holder, so lookups through Koin share one instance only because of this single. The same
	// holds for ApiCardManager and Converter.
	single { ApiPlacesManager(androidApplication()) }
	single { ApiProfileManager.Singleton.getInstance(androidApplication(), get(), get()) }
	single { ApiCardManager(androidApplication()) }
	single { Converter() }
	single { SearchManager.Singleton.getInstance() }
	single { Paginate.Singleton.getInstance() }
	single { SocketManager.Singleton.getInstance() }
	single { FirebaseLogging.Singleton.getInstance(androidApplication()) }
	// Bound under the return type of getDefaultSharedPreferences, which is SharedPreferences, so
	// any constructor parameter of that type filled by get() receives this one shared instance.
	single { PreferenceManager.getDefaultSharedPreferences(androidApplication()) }
	// One Gson object serves every consumer that asks for Gson through get().
	single { Gson() }
	// createHttpClient is called once, with one argument resolved by its parameter type; its
	// result is bound under createHttpClient's declared return type, and that is the type other
	// definitions must request to receive it.
	single { createHttpClient(get()) }
	// FotEndpointWithoutApi and FotOauth each take a single dependency by type and no
	// interceptors, unlike FotApi and FotApiOauth.
	single { FotEndpointWithoutApi(get()) }
	// The unnamed get() is resolved by type, while the two named lookups pick out the specific
	// Interceptor definitions below. A plain get() for Interceptor would match neither of them,
	// because both are registered under qualifiers.
	single { FotApi(get(), get(named("interceptorHttp")), get(named("interceptor401"))) }
	single { FotOauth(get()) }
	// Takes the same two named interceptors as FotApi. Because both interceptor definitions are
	// singles, FotApi and FotApiOauth hold the very same interceptor objects.
	single { FotApiOauth(get(), get(named("interceptorHttp")), get(named("interceptor401"))) }
	// The qualifier strings here must match the ones in the get(named(...)) calls above exactly. A
	// mismatch leaves those lookups without a definition, and they fail when FotApi or FotApiOauth
	// is first built. Without qualifiers, the two Interceptor bindings would share the same key
	// and clash.
	single<Interceptor>(named("interceptorHttp")) { JSONInterceptor() }
	// Its one constructor argument is looked up by type when this interceptor is first needed.
	// Within this module, that happens when FotApi or FotApiOauth is first created, since those
	// are the only definitions that request interceptor401.
	single<Interceptor>(named("interceptor401")) { Interceptor401(get()) }
	// RouteClient receives one dependency by type and is created only when something first asks
	// for RouteClient; after that, the same instance is returned.
	single { RouteClient(get()) }

}
