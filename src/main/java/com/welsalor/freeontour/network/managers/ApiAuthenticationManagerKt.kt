/*
 * Grant type used by login: the password grant, which exchanges user credentials for a token.
 */
package com.welsalor.freeontour.network.managers

const val CLIENT_GRANT_TYPE = "password"
