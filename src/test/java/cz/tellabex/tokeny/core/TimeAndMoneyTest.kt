package cz.tellabex.tokeny.core

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimeAndMoneyTest {
    private fun utc(text: String) = java.time.Instant.parse(text).toEpochMilli()

    @Test
    fun pragueDaysAndWallTimes() {
        assertEquals("2026-10-31", PragueTime.day(utc("2026-10-30T23:30:00Z")))
        assertEquals("2026-07-01", PragueTime.day(utc("2026-06-30T22:30:00Z")))
        assertEquals(utc("2026-07-01T10:00:00Z"), PragueTime.parseEpochMillis("2026-07-01T12:00:00"))
        assertEquals(utc("2026-01-15T11:00:00.250Z"), PragueTime.parseEpochMillis(" 2026-01-15 12:00:00.250 "))
        assertEquals(utc("2026-01-14T23:00:00Z"), PragueTime.parseEpochMillis("2026-01-15"))
        assertEquals(utc("2026-03-29T01:30:00Z"), PragueTime.parseEpochMillis("2026-03-29T02:30:00"))
        assertEquals(utc("2026-01-15T17:00:00Z"), PragueTime.parseEpochMillis("2026-01-15 12:00:00-05:00"))
        assertEquals(utc("2026-01-15T12:00:00Z"), PragueTime.parseEpochMillis("2026-01-15T12:00:00z"))
        for (bad in listOf("", "2026-01-15T12:00:00.25", "2026-01-15T12:00:00+0100", "x".repeat(41))) {
            assertNull(bad, PragueTime.parseEpochMillis(bad))
        }
        assertEquals("1970-01-01T00:00:01.500Z", InstantText.ofEpoch(1500))
        assertEquals("2026-10", PragueTime.month("2026-10-30"))
    }

    @Test
    fun moneyInEitherCurrency() {
        assertEquals("28\u00A0393,50 Kč", formatMoney(1234.5, Currency.CZK, 23.0))
        assertEquals(listOf(23.5, 23.5, 23.5, 23.5, 25.0), listOf(null, 0.0, -1.0, Double.NaN, 25.0).map(::effectiveUsdCzk))
        assertEquals("23,50 Kč", formatMoney(1.0, Currency.CZK, Double.POSITIVE_INFINITY))
        assertEquals("$1,234.50", formatMoney(1234.5, Currency.USD, 30.0))
        assertEquals("$0.0040", formatMoney(0.004, Currency.USD, null))
        assertEquals("$0.00", formatMoney(0.0, Currency.USD, null))
        assertEquals("— Kč", formatMoney(Double.MAX_VALUE, Currency.CZK, 2.0))
        assertEquals("$—", formatMoney(Double.NaN, Currency.USD, null))
    }

    @Test
    fun countsPercentsAndDays() {
        assertEquals(listOf("2.3M", "1K", "-1K", "999", "1,2M"),
            listOf(2_340_000L to Locale.US, 1999L to Locale.US, -1999L to Locale.US, 999L to Locale.US, 1_200_000L to Locale.GERMANY)
                .map { (n, locale) -> formatCount(n, locale) })
        assertEquals("36.8 %", formatPercent(36.84, Locale.US))
        assertEquals("—", formatPercent(Double.POSITIVE_INFINITY, Locale.US))
        assertEquals(listOf("2026-10-30", "yesterday", "", ""), listOf("2026-10-30T08:00:00Z", "yesterday", null, " ").map(::displayDay))
    }
}
