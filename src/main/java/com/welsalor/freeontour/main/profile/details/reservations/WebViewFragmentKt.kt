/*
 * Argument keys that newInstance writes and onCreateView reads to pass the title and the address.
 */
package com.welsalor.freeontour.main.profile.details.reservations

const val NAME = "NAME"
const val URL = "URL"
