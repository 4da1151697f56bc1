package cz.tellabex.tokeny.core

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Prague time on the device.
 *
 * Days are bucketed in Europe/Prague rather than the device clock's zone. DST
 * needs no special handling: epoch instants carry no wall time, and the zone
 * rules of java.time derive the offset per instant.
 */
internal object PragueTime {
    val zone: ZoneId = ZoneId.of("Europe/Prague")

    private val DATE_ONLY = DateTimeFormatter.ISO_LOCAL_DATE
    // Wall-clock forms without an offset: interpreted as Prague wall time.
    private val WALL = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
        DATE_ONLY,
    )
    // An explicit fixed offset at the tail, +HH:MM or -HH:MM (HHmm is rejected).
    private val OFFSET_TAIL = Regex(""".*[+-]\d{2}:\d{2}$""")

    /** ISO day of the calendar date this instant falls on in Prague. */
    fun day(epochMillis: Long): String =
        Instant.ofEpochMilli(epochMillis).atZone(zone).toLocalDate().toString()

    /** "yyyy-MM" of an ISO day. */
    fun month(day: String): String = day.take(7)

    /** Instant text -> epoch millis; null when it can't be parsed. Text without
     *  an offset is read as Prague wall time. Empty input and input longer than
     *  40 characters are rejected before any parsing. */
    fun parseEpochMillis(raw: String): Long? {
        val text = raw.trim()
        if (text.isEmpty() || text.length > 40) return null
        // Offset forms are tried first; text without Z or an explicit offset goes straight to the
        // Prague wall-time forms.
        parseOffset(text)?.let { return it.toInstant().toEpochMilli() }
        val wall = parseWall(text) ?: return null
        // For a wall time that falls in a spring-forward gap, java.time shifts it later by the gap
        // length. In an autumn overlap it takes the earlier offset.
        return ZonedDateTime.of(wall, zone).toInstant().toEpochMilli()
    }

    // Only text ending in Z or an explicit offset is read as an offset instant.
    private fun parseOffset(text: String): OffsetDateTime? {
        if (!hasExplicitOffset(text)) return null
        // A space separator is accepted in place of T.
        val candidate = text.replace(' ', 'T')
        return try {
            OffsetDateTime.parse(candidate)
        } catch (_: DateTimeParseException) {
            null
        }
    }

    private fun hasExplicitOffset(text: String): Boolean {
        if (text.endsWith("Z", ignoreCase = true)) return true
        return OFFSET_TAIL.containsMatchIn(text)
    }

    private fun parseWall(text: String): LocalDateTime? {
        val candidate = text.replace(' ', 'T')
        // Order matters: millisecond form, then seconds, then date only. The millisecond form
        // needs exactly three fraction digits; other fraction lengths match no form and give null.
        for (fmt in WALL) {
            // A bare date means Prague midnight at the start of that day.
            try { return if (fmt == DATE_ONLY) LocalDate.parse(candidate, fmt).atStartOfDay()
                   else LocalDateTime.parse(candidate, fmt) } catch (_: DateTimeParseException) {}
        }
        return null
    }

    /** The Prague UTC offset at this instant. */
    fun offsetAt(epochMillis: Long): ZoneOffset = zone.rules.getOffset(Instant.ofEpochMilli(epochMillis))
}
