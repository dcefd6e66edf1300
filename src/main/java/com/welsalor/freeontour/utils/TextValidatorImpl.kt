/*
 * Implements the validator with regexes, length checks and Android's built-in email and phone
 * patterns; each pattern must match the whole string.
 */
package com.welsalor.freeontour.utils

import android.util.Patterns

class TextValidatorImpl: TextValidator {

    /**
     * Needs at least three ASCII letters, digits, dots, underscores or hyphens: "a.b" passes, "ab"
     * fails.
     */
    private val usernameRegex = "^[a-zA-Z0-9._-]{3,}$".toRegex()
    /**
     * Needs a letter followed by at least one letter, separator or punctuation character, so "Jo"
     * passes and "J" fails.
     */
    private val nameRegex = "^\\p{L}+[\\p{L}\\p{Z}\\p{P}]+".toRegex()

    override fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    override fun isPasswordValid(password: String) = password.length >= 6

    override fun isUsernameValid(username: String) = username.matches(usernameRegex)

    override fun isNameValid(name: String) = name.matches(nameRegex)

    override fun isCardValid(number: String) = number.length == 10

    override fun isPhoneValid(phone: String) = Patterns.PHONE.matcher(phone).matches()

}
