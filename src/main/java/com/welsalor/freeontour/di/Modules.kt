/*
 * Sets up the app's Koin container: shared singletons for preferences, logging, HTTP, JSON and the
 * API managers, plus factory entries that build a new presenter on every lookup. The helper
 * functions below build the HTTP and JSON pieces. The OkHttpClient's interceptors add auth,
 * language and version headers on the way out and sign the user out on a 401 on the way back. The
 * Gson carries custom adapters for several API types, and Retrofit services are made over them.
 */
package com.welsalor.freeontour.di

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.network.deserialisers.FavoritedIdsDeserialiser
import com.welsalor.freeontour.network.deserialisers.FavoritesDeserialiser
import com.welsalor.freeontour.network.deserialisers.LikedIdsDeserialiser
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.model.ApiCampingAmenities
import com.welsalor.freeontour.network.model.ApiObjectFavoritedIds
import com.welsalor.freeontour.network.model.ApiObjectFavorites
import com.welsalor.freeontour.network.model.ApiObjectLikedIds
import com.welsalor.freeontour.network.model.ApiPitchAmenities
import com.welsalor.freeontour.network.model.ValidationError
import com.welsalor.freeontour.network.type_adapters.CampingAmenitiesTypeAdapter
import com.welsalor.freeontour.network.type_adapters.PitchAmenitiesTypeAdapter
import com.welsalor.freeontour.network.type_adapters.ValidationErrorTypeAdapter
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Preferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import com.welsalor.freeontour_v2.model.SendToCarViewModel
import com.welsalor.freeontour_v2.settings.Settings
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Qualifier names for the two interceptor singletons; the container tells them apart only by these
 * names, so every lookup must pass named() with the same string, and two unnamed definitions of
 * one type would clash.
 */
const val INTERCEPTOR_401 ="interceptor401"
const val INTERCEPTOR_HTTP = "interceptorHttp"

/**
 * The server is one setting: the system property "fot.server" (e.g. a stand-in on this machine),
 * the given host by default.
 */
fun getApiEndpoint() = getEndpointWithoutApi() + "api/"
/**
 * Each endpoint is the server root plus a fixed suffix joined by plain concatenation, so the root
 * must end in a slash: a root ending "x/" gives "x/api/oauth/" here, while one ending "x" would
 * give "xapi/oauth/".
 */
fun getApiOauthEndpoint() = getEndpointWithoutApi() + "api/oauth/"
/**
 * The property is read on every call and never cached, so anything already built from an earlier
 * result keeps the old server. getProperty with a non-null default never returns null, so the !!
 * cannot throw.
 */
fun getEndpointWithoutApi(): String = System.getProperty("fot.server", "https://www.travelapp.example/")!!
fun getOauthEndpoint() = getEndpointWithoutApi() + "oauth/"
/** The live updates' WebSocket server: the system property "fot.socket", the server's host by default. */
fun getSocketEndpoint(): String = System.getProperty("fot.socket", getEndpointWithoutApi())!!

/**
 * A single entry is created once, on first lookup, and then shared; a factory entry builds a new
 * object on every lookup. Lookups resolve by type only when requested, so the order of entries
 * here is just grouping.
 */
val mainModule = module {
    single(definition = SharedPreferencesDefinition)
    single(definition = PreferencesDefinition)

    single(definition = DeviceDefinition)

    single(definition = FirebaseLoggingDefinition)

    single(definition = OkHttpClientDefinition)

    single(named(INTERCEPTOR_HTTP), definition = HttpInterceptorDefinition)

    single(named(INTERCEPTOR_401), definition = UnauthorizedInterceptorDefinition)

    single(definition = GsonDefinition)

    // The Retrofit services share one OkHttpClient and Gson; only the base URL differs. The
    // managers wrap them.
    single(definition = FotApiDefinition)
    single(definition = FotApiOauthDefinition)
    single(definition = FotOauthDefinition)
    single(definition = FotEndpointWithoutApiDefinition)

    single(definition = ApiManagerDefinition)

    single(definition = ApiAuthenticationManagerDefinition)

    single(definition = ApiPlacesManagerDefinition)

    single(definition = ApiProfileManagerDefinition)

    single(definition = ApiCardManagerDefinition)

    single(definition = SearchManagerDefinition)

    // CampingPlacesPresenter and CampingFilterPresenter both resolve PlacesFilters, and as a
    // single it is one shared object, so filters set on the filter screen are the ones the places
    // list reads; a factory here would give each presenter its own instance.
    single(definition = PlacesFiltersDefinition)
    single(definition = RoutesFiltersDefinition)
    single(definition = SocketManagerDefinition)
    single(definition = PaginationDefinition)
    single(definition = ConverterDefinition)
    single(definition = FormatterDefinition)
    single(definition = InputOutputDefinition)
    single(definition = PermissionsDefinition)
    single(definition = TextValidatorDefinition)
    single(definition = LocationManagerDefinition)


    // Start and main screen
    factory(definition = MainPresenterDefinition)
    // Presenter factories pull their dependencies from the entries above at each lookup; a
    // presenter needing a type with no loaded definition fails only when it is first requested.
    factory(definition = FirstBootCarouselPresenterDefinition)
    factory(definition = ForgotPresenterDefinition)
    factory(definition = UserConfirmationPresenterDefinition)
    factory(definition = UserRegisterConfirmationPresenterDefinition)
    factory(definition = FirebaseInstanceIdPresenterDefinition)

    // Articles, comments, search
    factory(definition = ArticlesPresenterDefinition)
    factory(definition = ArticleDetailsPresenterDefinition)
    factory(definition = CommentsPresenterDefinition)
    factory(definition = ImpressumActivityPresenterDefinition)
    factory(definition = PopupEditTextPresenterDefinition)
    factory(definition = ArticleSearchPresenterDefinition)
    factory(definition = SearchResultPresenterDefinition)
    factory(definition = RecommendedSearchesPresenterDefinition)

    // Partners
    factory(definition = PartnersCategoriesPresenterDefinition)
    factory(definition = PartnersPresenterDefinition)
    factory(definition = PartnerActivityPresenterDefinition)
    factory(definition = PartnerDetailsPresenterDefinition)
    factory(definition = PartnerSearchPresenterDefinition)
    factory(definition = PartnerResultPresenterDefinition)

    // Places
    factory(definition = PlacesPresenterDefinition)
    factory(definition = CampingPlacesPresenterDefinition)
    factory(definition = CampingDetailsPresenterDefinition)
    factory(definition = CampingBonusPresenterDefinition)
    factory(definition = CampingDescriptionPresenterDefinition)
    // Receives the RouteClient single declared further down in the send-to-car group; because
    // resolution is lazy, declaring it later in the module does not matter.
    factory(definition = CampingLocationPresenterDefinition)
    factory(definition = CampingRatePresenterDefinition)
    factory(definition = PitchRatePresenterDefinition)
    factory(definition = CampingReviewsPresenterDefinition)
    factory(definition = PitchReviewsPresenterDefinition)
    factory(definition = CampingFilterPresenterDefinition)
    factory(definition = PlacesTabletPresenterDefinition)
    factory(definition = PlacesListPresenterDefinition)
    factory(definition = PlaceMapPresenterDefinition)
    factory(definition = PitchesPresenterDefinition)
    factory(definition = PlaceResultPresenterDefinition)
    factory(definition = PlaceSearchPresenterDefinition)

    // Routes
    factory(definition = RoutesPresenterDefinition)
    factory(definition = RoutesListPresenterDefinition)
    factory(definition = RouteFilterPresenterDefinition)
    factory(definition = RouteSearchPresenterDefinition)
    factory(definition = RouteResultPresenterDefinition)
    factory(definition = RouteAddPresenterDefinition)
    factory(definition = RouteDetailsPresenterDefinition)
    factory(definition = MoreMenuBottomSheetPresenterDefinition)
    factory(definition = RouteEditPresenterDefinition)
    factory(definition = RouteMapPresenterDefinition)
    factory(definition = WaypointPresenterDefinition)
    factory(definition = WaypointMenuBottomSheetPresenterDefinition)
    factory(definition = WaypointAddPresenterDefinition)
    factory(definition = CategoriesPresenterDefinition)
    factory(definition = WaypointFilterPresenterDefinition)
    factory(definition = WaypointResultPresenterDefinition)

    // Send to car
    single(definition = RouteClientDefinition)
    factory(definition = SendToCarBottomSheetPresenterDefinition)

    // Profile
    factory(definition = ProfilePresenterDefinition)
    factory(definition = ProfileDetailsPresenterDefinition)
    factory(definition = NotificationPresenterDefinition)
    factory(definition = FavoritesPresenterDefinition)
    factory(definition = AllFavoritesPresenterDefinition)
    factory(definition = CardPresenterDefinition)
    factory(definition = AddCardPresenterDefinition)
    factory(definition = ApplyCardPresenterDefinition)
    factory(definition = ApplyCardOldPresenterDefinition)
    factory(definition = ConfirmationPresenterDefinition)
    factory(definition = EditCardPresenterDefinition)
    factory(definition = VehiclePresenterDefinition)
    factory(definition = VehicleEditPresenterDefinition)
    factory(definition = SettingsPresenterDefinition)
    factory(definition = WebViewPresenterDefinition)

    // Classes from another version
    viewModel { SendToCarViewModel(get()) }
    // androidContext() returns the Context given to Koin at start-up; Settings is built once from
    // it and then shared.
    single { Settings(androidContext()) }
}

/**
 * Its presenters are factories as well, and they can only be looked up when this module is loaded
 * alongside mainModule.
 */
val onboardingModule = module {
    factory(definition = LoginPresenterDefinition)
    factory(definition = RegisterProfilePresenterDefinition)
    factory(definition = registerVehicleInfoPresenterFactory)
    factory(definition = registerPreferencesPresenterFactory)
}

/**
 * Application interceptors run in the order they are added. On the way out, the header interceptor
 * edits the request first, then the 401 check and logging pass it on. On the way back, the
 * response travels in reverse, so the 401 check sees it after logging. Connect and read timeouts
 * are 15 seconds each; the write timeout stays at OkHttp's default.
 */
fun getOkHttpClient(httpInterceptor: Interceptor, unauthorizedInterceptor: Interceptor): OkHttpClient {
    // At Level.NONE this interceptor passes everything through without output; since it is added
    // last, a higher level would show requests with the added headers already in place.
    val interceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
    return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(httpInterceptor)
            .addInterceptor(unauthorizedInterceptor)
            .addInterceptor(interceptor)
            .build()
}

/**
 * Rebuilds each outgoing request from the original with the headers every API call carries, then
 * passes it down the chain.
 */
fun getHttpInterceptor(preferences: Preferences, context: Context): Interceptor {
    return object: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()

            val requestBuilder: Request.Builder = original.newBuilder()
            // A guest has no stored token, so their requests go out without Authorization. This
            // key must match the one getUnauthorizedInterceptor checks, or a 401 would never sign
            // the user out.
            if (preferences.has("keyAccessToken")) {
                requestBuilder.addHeader("Authorization", "Bearer " + preferences.getString("keyAccessToken"))
            }
            requestBuilder.addHeader("accept-language", preferences.getLanguage())
            try {
                // Reads the app's own versionName on each request and sends it after "Android/".
                // If the lookup throws NameNotFoundException, the stack trace is printed and the
                // request still proceeds, only without this header.
                requestBuilder.addHeader("X-App-Version", "Android/" + context.packageManager.getPackageInfo(context.packageName, 0).versionName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // addHeader appends rather than replaces, so a request that already carries Accept,
            // Authorization or accept-language is sent with both values.
            requestBuilder.addHeader("Accept", "application/json")
            requestBuilder.method(original.method, original.body)

            // Hands the rebuilt request to the next interceptor, the 401 check, and returns
            // whatever response comes back.
            return chain.proceed(requestBuilder.build())
        }
    }
}

// Logs the user out when the server answers 401, keeping the chosen language.
fun getUnauthorizedInterceptor(preferences: Preferences, firebaseLogging: FirebaseLogging): Interceptor {
    return object: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The 401 check runs after the call completes. The response is always returned
            // unchanged; a 401 signs out a signed-in user (a guest has nobody to sign out).
            val response = chain.proceed(chain.request())
            if (response.code == 401 && preferences.has("keyAccessToken")) {
                // The sign-out event is logged with an empty Bundle before the preferences are
                // cleared.
                firebaseLogging.logEvent("user", "logout", Bundle())
                preferences.clearButKeepLanguage()
            }
            return response
        }
    }
}

/**
 * Uses the application Context, so the returned preferences never hold on to an Activity passed
 * in; the result is the app's default preferences file, shared with any other code that reads that
 * file.
 */
fun getPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

fun getGson(): Gson {
    // A bare Gson with none of the adapters below; adapters that receive it and delegate to it
    // read nested values with Gson's default rules, not with these registrations.
    val gson = Gson()
    // registerTypeAdapter matches the exact class only, so a subclass of, for example,
    // ApiCampingAmenities would not use CampingAmenitiesTypeAdapter.
    return GsonBuilder()
            .registerTypeAdapter(ValidationError::class.java, ValidationErrorTypeAdapter(gson))
            .registerTypeAdapter(ApiCampingAmenities::class.java, CampingAmenitiesTypeAdapter(gson))
            .registerTypeAdapter(ApiPitchAmenities::class.java, PitchAmenitiesTypeAdapter(gson))
            .registerTypeAdapter(ApiObjectFavorites::class.java, FavoritesDeserialiser(gson))
            .registerTypeAdapter(ApiObjectLikedIds::class.java, LikedIdsDeserialiser())
            .registerTypeAdapter(ApiObjectFavoritedIds::class.java, FavoritedIdsDeserialiser())
            .create()
}

/**
 * Being inline with a reified T lets T::class.java name the requested service type at run time;
 * Retrofit's create accepts only interfaces and throws for a class.
 */
inline fun <reified T> getService(okHttpClient: OkHttpClient, gson: Gson, url: String): T {
    // A new Retrofit is built on every call. baseUrl must end in a slash, which the endpoint
    // helpers above meet as long as the root ends in one. Converters are tried in the order they
    // are added: Scalars takes String and primitive bodies, so a service method returning String
    // gets the raw body, while every other type goes to the given Gson.
    val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    return retrofit.create(T::class.java)
}

/**
 * Returns both modules so that start-up can load them together; leaving out onboardingModule would
 * make its presenters impossible to look up.
 */
fun freeontourAppModules() = listOf(mainModule, onboardingModule)
