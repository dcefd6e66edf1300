/*
 * Declares the member card calls: linking and unlinking a card by number, loading brand, country
 * and dealer lists, requesting an activation code with personal details, and activating a card
 * with that code.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.network.model.ApiBrands
import com.welsalor.freeontour.network.model.ApiCountries
import com.welsalor.freeontour.network.model.ApiDealers
import com.welsalor.freeontour.network.model.ApiMembercard
import retrofit2.Response
import java.util.Date

interface ApiCardManager {

    /**
     * Only the card number is non-null; the name and postal code parameters may be null.
     */
    suspend fun linkCard(firstName: String?, lastName: String?, postalCode: String?, cardNumber: String): Response<ApiMembercard>?
    suspend fun unlinkCard(firstname: String?, lastname: String?, validationlayer: String?, cardNumber: String): Response<Any>?
    suspend fun getCardBrands(): ApiBrands?
    suspend fun getCardCountries(): ApiCountries?
    suspend fun getCardDealers(): ApiDealers?
    suspend fun getMembercardActivationCode(dateOfBirth: Date,
                                            firstName: String,
                                            lastName: String,
                                            address: String,
                                            addressNumber: String,
                                            postalCode: String,
                                            city: String,
                                            countryId: Long,
                                            gender: Int,
                                            email: String?,
                                            phoneCountry: Long,
                                            phoneCity: Long,
                                            phoneNumber: Long,
                                            brandId: Int?,
                                            newsletter: Boolean,
                                            doNotTrack: Boolean): Response<ApiMembercard>?
    suspend fun activateMembercard(activationCode: String): ApiMembercard?
}
