/*
 * Declares the slug "all", the same category value used to start an all-categories search.
 */
package com.welsalor.freeontour.main.search

private const val ALL_SLUG = "all"
