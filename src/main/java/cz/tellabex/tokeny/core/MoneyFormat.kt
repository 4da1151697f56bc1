package cz.tellabex.tokeny.core

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Checks digit shape only, so out-of-range months or days still match.
 */
private val DAY = Regex("""\d{4}-\d{2}-\d{2}""")

/** The USD→CZK rate, falling back to [FALLBACK_USD_CZK] when the given one is missing, non-positive or not finite. */
fun effectiveUsdCzk(rate: Double?): Double =
    if (rate != null && rate > 0.0 && rate.isFinite()) rate else FALLBACK_USD_CZK

/**
 * USD primary, CZK secondary only. [currency] decides which single figure is shown — money is never
 * rendered in both.
 */
fun formatMoney(usd: Double, currency: Currency, rate: Double?): String {
    val value = if (currency == Currency.CZK) usd * effectiveUsdCzk(rate) else usd
    // Catches NaN or overflow from the rate multiplication.
    if (!value.isFinite()) return if (currency == Currency.CZK) "— Kč" else "$—"
    // Sub-cent amounts would collapse to "0.00" with two decimals, so a non-zero amount below
    // a cent gets four fraction digits — only the amount's magnitude, never the currency, sizes it.
    val decimals = if (value == 0.0 || abs(value) >= 0.01) 2 else 4
    // The cs-CZ locale puts a comma before the fraction digits.
    val locale = if (currency == Currency.CZK) Locale.forLanguageTag("cs-CZ") else Locale.US
    val number = NumberFormat.getNumberInstance(locale).apply {
        minimumFractionDigits = decimals; maximumFractionDigits = decimals
    }.format(value)
    return if (currency == Currency.CZK) "$number Kč" else "$$number"
}

/** Compact token count — millions with one decimal and "M", thousands truncated with "K", smaller counts grouped. */
fun formatCount(n: Long, locale: Locale): String {
    val a = abs(n)
    // The sign goes back on after scaling the magnitude, so -1999 gives "-1K", matching 1999 →
    // "1K".
    val sign = if (n < 0) -1 else 1
    return when {
        // For example, 2,340,000 in the US locale gives "2.3M".
        a >= 1_000_000 -> NumberFormat.getNumberInstance(locale)
            .apply { minimumFractionDigits = 1; maximumFractionDigits = 1 }
            .format(sign * (a / 1_000_000.0)) + "M"
        a >= 1_000 -> NumberFormat.getIntegerInstance(locale).format(sign * (a / 1_000)) + "K"
        else -> NumberFormat.getIntegerInstance(locale).format(n)
    }
}

/** One-decimal percent, e.g. "36.8 %"; "—" when the value is not finite. */
fun formatPercent(percent: Double, locale: Locale): String {
    if (!percent.isFinite()) return "—"
    return NumberFormat.getNumberInstance(locale).apply {
        minimumFractionDigits = 1; maximumFractionDigits = 1
    }.format(percent) + " %"
}

/**
 * Renders a Prague-day label: the leading ISO day when the value starts with one, otherwise the
 * raw label verbatim; null or blank gives an empty string. This layer only renders; it never
 * invents a date for a row that has none.
 */
fun displayDay(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    // Takes the first ten characters so a full timestamp reduces to its day. A shorter label is
    // taken whole.
    val day = raw.take(10)
    return if (day.matches(DAY)) day else raw
}
