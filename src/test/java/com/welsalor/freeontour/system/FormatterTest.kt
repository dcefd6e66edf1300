/*
 * Checks the strings the formatter produces for distance, member card number, month and year,
 * article HTML and relative time, using a Robolectric application and an English default locale.
 */
package com.welsalor.freeontour.system

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FormatterTest {
    @Test
    fun formatsWhatTheScreensShow() {
        // The expected strings below are English, so the default locale is fixed first.
        Locale.setDefault(Locale.ENGLISH)
        val formatter = FormatterImpl(RuntimeEnvironment.getApplication())
        stopKoin()
        // 12345 comes out as "12.35 km", so the input is read as metres and shown to two decimals.
        assertEquals("12.35 km", formatter.getDistanceInKm(12345))
        assertEquals("", formatter.getDistanceInKm(null))
        assertEquals("1234567-8", formatter.getMembercard(12345678))
        assertEquals("May 2024", formatter.getMonthYear(Date(1714564800000)))
        assertTrue(formatter.getArticleContent("p{}", "<p>x</p>").contains("<style>p{}</style></head><body><p>x</p></body>"))
        assertEquals("3 hours ago", formatter.getAgo(Date(System.currentTimeMillis() - 3 * 3600_000L)))
    }
}
