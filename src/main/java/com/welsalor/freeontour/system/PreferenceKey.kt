/*
 * Marker annotation for preference keys, kept in source only and invisible to reflection.
 */
package com.welsalor.freeontour.system

@Retention(AnnotationRetention.SOURCE)
annotation class PreferenceKey
