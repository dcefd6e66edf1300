/*
 * Declares checks for user-entered text, one per field kind, each returning true when the input is
 * accepted.
 */
package com.welsalor.freeontour.utils

interface TextValidator {

    fun isEmailValid(email: String): Boolean
    fun isPasswordValid(password: String): Boolean
    fun isUsernameValid(username: String): Boolean
    fun isNameValid(name: String): Boolean
    fun isCardValid(number: String): Boolean
    fun isPhoneValid(phone: String): Boolean
}
