/*
 * Wraps the membership-card endpoints of FotApi as suspend functions that return null instead of
 * throwing. Request, link and unlink build a form map and pass the Retrofit call to the base class
 * execute, which produces their Response. Activation and the brand, country and dealer lookups
 * enqueue the call and suspend until its callback fires. In those callbacks, failures are reported
 * through broadcastError, any body that extends AbsBaseApi goes to handleApiMeta, and the
 * coroutine resumes with the body or null. Request and link also record a Firebase event before
 * the call is made.
 */
package com.welsalor.freeontour.network.managers

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.api.FotApi
import com.welsalor.freeontour.network.model.ApiBrands
import com.welsalor.freeontour.network.model.ApiCountries
import com.welsalor.freeontour.network.model.ApiDealers
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

/**
 * The context is only handed to AbsBaseApiManager; the api and firebaseLogging are kept for the
 * calls below.
 */
class ApiCardManagerImpl(context: Context, private val api: FotApi, private val firebaseLogging: FirebaseLogging): AbsBaseApiManager(context), ApiCardManager {

    // Request membercard
    override suspend fun getMembercardActivationCode(
        dateOfBirth: Date,
        firstName: String,
        lastName: String,
        address: String,
        addressNumber: String,
        postalCode: String,
        city: String,
        countryId: Long,
        gender: Int,
        email: String?,
        phoneCountry:Long,
        phoneCity: Long,
        phoneNumber: Long,
        brandId: Int?,
        newsletter: Boolean,
        doNotTrack: Boolean)
    : Response<ApiMembercard>? {
        log("phone: $phoneNumber brandid: $brandId")
        // Values are typed Any? because the map mixes strings, longs, ints and nulls; a null email
        // or brandId still appears as a key. The birth date is sent as day-month-year, e.g. 5
        // March 1990 becomes "05-03-1990", and both flags are sent as "1" or "0".
        val params = mutableMapOf<String, Any?>(
            "date_of_birth" to DateFormat.format("dd-MM-yyyy", dateOfBirth).toString(),
            "firstname" to firstName,
            "lastname" to lastName,
            "address" to address,
            "address_number" to addressNumber,
            "postalcode" to postalCode,
            "city" to city,
            "country_id" to countryId,
            "gender" to gender,
            "email" to email,
            "brand_id" to brandId,
            "newsletter" to if(newsletter) "1" else "0",
            "do_not_track" to  if(doNotTrack) "1" else "0"
        )
        // A phone number of zero is treated as no phone given, so all three phone fields are sent
        // as empty strings rather than zeros.
        if (phoneNumber.toInt() == 0) {
            params.put("phone_country", "")
            params.put("phone_city", "")
            params.put("phone_number", "")
        } else {
            // Otherwise the three numeric parts are sent as they are, as longs.
            params.put("phone_country", phoneCountry)
            params.put("phone_city", phoneCity)
            params.put("phone_number", phoneNumber)
        }
        // The event is logged before the request runs, so it is recorded even when the call later
        // fails.
        firebaseLogging.logEvent("membercard", "submint_request", Bundle())
        return execute(api.membercardActivationCode(params))
    }

    // Activate membercard
    override suspend fun activateMembercard(activationCode: String): ApiMembercard?  {
        // Suspends until one of the callbacks below calls the base class resume with the
        // continuation.
        return suspendCancellableCoroutine {continuation ->
            api.activateMembercard(activationCode).enqueue(object: Callback<ApiMembercard> {
                override fun onResponse(call: Call<ApiMembercard>, response: Response<ApiMembercard>?) {
                    // A null response is reported as no internet. A non-successful response is
                    // reported, but execution still falls through to the body handling below.
                    if(response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if(!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)
                    (response?.body() as? AbsBaseApi)?.let {
                        // The body's simple class name is passed along with it as the first
                        // argument of handleApiMeta.
                        handleApiMeta(it.javaClass.simpleName, it)
                    }

                    // Resumes with the body, or with null when there is no response or no body.
                    resume(continuation, response?.body())
                }

                override fun onFailure(call: Call<ApiMembercard>, t: Throwable?) {
                    // Every failure, whatever its cause, is logged and reported as NO_INTERNET,
                    // and the caller receives null instead of an exception.
                    t?.let{log(it)}
                    broadcastError(NetworkError.NO_INTERNET)
                    resume(continuation, null)
                }
            })
        }
    }

    // Link/Unlink membercard
    override suspend fun linkCard(firstName: String?, lastName: String?, postalCode: String?, cardNumber: String) : Response<ApiMembercard>? {
        // Null name or postal-code values are still put into the map under their keys; only the
        // card number is required.
        val params = mutableMapOf<String, String?>(
            "firstname" to firstName,
            "lastname" to lastName,
            "postalcode" to postalCode,
            "cardnumber" to cardNumber
        )
        // Logged before the link request is sent, whatever its outcome.
        firebaseLogging.logEvent("membercard", "link", Bundle())
        return execute(api.linkMembercard(params))
    }

    /**
     * Sends the same four fields as linkCard but logs no event, and its response body is untyped.
     */
    override suspend fun unlinkCard(firstName: String?, lastName: String?, postalCode: String?, cardNumber: String) : Response<Any>? {
        val params = mutableMapOf<String, String?>(
            "firstname" to firstName,
            "lastname" to lastName,
            "postalcode" to postalCode,
            "cardnumber" to cardNumber
        )
        return execute(api.unlinkMembercard(params))
    }

    // Brands, countries and dealers
    override suspend fun getCardBrands(): ApiBrands? {
        // Same callback pattern as activateMembercard: errors are broadcast, API meta is handled,
        // and the coroutine resumes with the brands or null.
        return suspendCancellableCoroutine {continuation ->
            api.getMembercardBrands().enqueue(object: Callback<ApiBrands> {
                override fun onResponse(call: Call<ApiBrands>, response: Response<ApiBrands>?) {
                    if(response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if(!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi) ?. let {
                        handleApiMeta(it.javaClass.simpleName, it)
                    }

                    resume(continuation, response?.body())
                }

                override fun onFailure(call: Call<ApiBrands>, t: Throwable?) {
                    t?.let{log(it)}
                    broadcastError(NetworkError.NO_INTERNET)
                    resume(continuation, null)
                }
            })
        }
    }

    /**
     * Same pattern for the country list; on any failure it resumes with null.
     */
    override suspend fun getCardCountries(): ApiCountries? {
        return suspendCancellableCoroutine {continuation ->
            api.getMembercardsCountries().enqueue(object: Callback<ApiCountries> {
                override fun onResponse(call: Call<ApiCountries>, response: Response<ApiCountries>?) {
                    if(response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if(!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi) ?. let {
                        handleApiMeta(it.javaClass.simpleName, it)
                    }

                    resume(continuation, response?.body())
                }

                override fun onFailure(call: Call<ApiCountries>, t: Throwable?) {
                    t?.let{log(it)}
                    broadcastError(NetworkError.NO_INTERNET)
                    resume(continuation, null)
                }
            })
        }
    }

    /**
     * Same pattern for the dealer list; callers must handle a null result on failure or an
     * unsuccessful response.
     */
    override suspend fun getCardDealers(): ApiDealers? {
        return suspendCancellableCoroutine {continuation ->
            api.getMembercardsDealers().enqueue(object: Callback<ApiDealers> {
                override fun onResponse(call: Call<ApiDealers>, response: Response<ApiDealers>?) {
                    if(response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if(!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi) ?. let {
                        handleApiMeta(it.javaClass.simpleName, it)
                    }

                    resume(continuation, response?.body())
                }

                override fun onFailure(call: Call<ApiDealers>, t: Throwable?) {
                    t?.let{log(it)}
                    broadcastError(NetworkError.NO_INTERNET)
                    resume(continuation, null)
                }
            })
        }
    }

}
