/*
 * Renders epoch milliseconds as UTC ISO-8601 text with exactly three fractional digits.
 */
package cz.tellabex.tokeny.core

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

internal object InstantText {
    /**
     * Formatting whole seconds keeps ISO_INSTANT fraction-free, then milliseconds are appended, so
     * 1500 gives 1970-01-01T00:00:01.500Z.
     */
    fun ofEpoch(epochMillis: Long): String =
        Instant.ofEpochMilli(epochMillis)
            .let {
                "%s.%03dZ".format(
                    Locale.US,
                    DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(it.epochSecond)).removeSuffix("Z"),
                    it.nano / 1_000_000,
                )
            }
}
