/*
 * Declares the suspending user-profile operations: fetching the user; three updateProfile
 * overloads that differ only by argument list (brand id and model, personal settings, or a
 * password with its confirmation); brands; e-mail confirmation; password reset; token refresh for
 * a device; and key and member-card lookups. Methods returning Response expose the HTTP status,
 * and the rest return only the nullable parsed model.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.network.model.ApiBrands
import com.welsalor.freeontour.network.model.ApiKeys
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiUser
import retrofit2.Response

interface ApiProfileManager {
    suspend fun getUser(): ApiUser?
    suspend fun updateProfile(brandId: Int, model: String): ApiUser?
    suspend fun updateProfile(firstName: String, lastName: String, hideLastName: Boolean, email: String, language: String, newsletter: Boolean, frequency: String): ApiUser?
    suspend fun updateProfile(password: String, confirmPassword: String): ApiUser?
    suspend fun getBrands(): ApiBrands?
    suspend fun getBrandsWithResponse(): Response<ApiBrands>?
    suspend fun resendEmailConfirmation(): Response<Any>?
    suspend fun resetPassword(email: String): Response<Any>?
    suspend fun refreshToken(token: String, deviceId: String): Response<Any>?
    suspend fun getAlgoliaKeys(): ApiKeys?
    suspend fun getMembercard(): ApiMembercard?
}
