/*
 * Pairs a language's enabled flag with its Features flags.
 */
package com.welsalor.freeontour.models

class LanguageConfigurationItem(
    val enabled: Boolean,
    val features: Features
)
