/*
 * Empty marker interface; it declares no members.
 */
package com.welsalor.freeontour.base

interface BaseApiManager
