/*
 * Supplies a language configuration, which may be null.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.models.LanguageConfiguration

interface Language {
    fun getLanguageConfiguration(): LanguageConfiguration?
}
