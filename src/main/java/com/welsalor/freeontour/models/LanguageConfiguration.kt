/*
 * Holds settings for the de, nl and en languages and picks one of them by language code.
 */
package com.welsalor.freeontour.models

class LanguageConfiguration(
    val de: LanguageConfigurationItem,
    val nl: LanguageConfigurationItem,
    val en: LanguageConfigurationItem
) {
    fun getCurrentTranslation(language: String): LanguageConfigurationItem {
        // Any other code, including an unknown one, falls back to en.
        return when (language) {
            "de" -> de
            "nl" -> nl
            "en" -> en
            else -> en
        }
    }
}
