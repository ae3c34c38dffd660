/*
 * Checks that DateFormatter.format renders a timestamp as weekday, short month, day with its
 * English ordinal suffix and 12-hour time, covering the suffixes st, nd, rd and th, including 12,
 * which takes th.
 */
package com.zalvevik.app713744883.checkout

import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class DateFormatterTest {
    /**
     * Fixing zone and locale makes the expected strings independent of the machine; in another
     * zone these midnight-UTC instants could fall on a different day and weekday.
     */
    @Before
    fun utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Locale.setDefault(Locale.US)
    }

    private fun day(d: Int): Long = 1704067200000L + (d - 1) * 86_400_000L // 2024-01-d 00:00 UTC

    @Test
    fun formatPicksTheOrdinalSuffixOfTheDay() {
        assertEquals("Monday Jan, 1st 12:00 AM", DateFormatter.format(day(1)))
        assertEquals("Friday Jan, 12th 12:00 AM", DateFormatter.format(day(12)))
        assertEquals("Monday Jan, 22nd 12:00 AM", DateFormatter.format(day(22)))
        assertEquals("Tuesday Jan, 23rd 12:00 AM", DateFormatter.format(day(23)))
        assertEquals("Wednesday Jan, 31st 12:00 AM", DateFormatter.format(day(31)))
    }
}
