/*
 * Supplies canned usage-summary JSON for three demo variants and decodes it with
 * UsageSummaryParser. EMPTY and FREE are fixed strings, while PRO is built on each call: proJson
 * takes thirty generated daily costs from scaledSampleDays, formats each with jsonNumber and
 * splices them into a fixed template. The default target equals the template's month cost of 38.2,
 * so the daily series adds up to the month total.
 */
package cz.tellabex.tokeny.core

import java.lang.Math.rint
import java.util.Locale

/** The pre-recorded demo scenarios, each decoded through [UsageSummaryParser]. */
class DemoCatalog {
    /**
     * Any parse failure in the chosen payload comes out of this call, since nothing here catches
     * it.
     */
    fun load(variant: DemoVariant): UsageSummary = UsageSummaryParser.parse(json(variant))

    /** The raw JSON behind a demo variant. */
    fun json(variant: DemoVariant): String =
        when (variant) {
            // Only PRO is rebuilt on every call. The other two variants are constant strings.
            DemoVariant.PRO -> proJson()
            DemoVariant.FREE -> FREE_JSON
            DemoVariant.EMPTY -> EMPTY_JSON
        }
}

// Demo payloads for the PRO, FREE and EMPTY variants.

internal val EMPTY_JSON = """
        {
          "version": 1,
          "plan": "free",
          "generated_at": "2026-10-30T08:00:00Z",
          "tz": "Europe/Prague",
          "today": { "cost_usd": 0, "tokens": 0, "requests": 0 },
          "month": { "cost_usd": 0, "tokens": 0, "requests": 0, "key": "2026-10" },
          "previous_month": null,
          "forecast_month_usd": null,
          "forecast": null,
          "budget": null,
          "usd_czk": null,
          "daily": [],
          "top_models": [],
          "providers": [],
          "last_activity_at": null
        }
    """.trimIndent()

internal val FREE_JSON = """
        {
          "version": 1,
          "plan": "free",
          "generated_at": "2026-10-30T08:00:00Z",
          "tz": "Europe/Prague",
          "today": { "cost_usd": 0.4, "tokens": 22000, "requests": 6 },
          "month": { "cost_usd": 3.5, "tokens": 120000, "requests": 40, "key": "2026-10" },
          "previous_month": null,
          "forecast_month_usd": null,
          "forecast": null,
          "budget": null,
          "usd_czk": { "rate": 23.4, "date": "2026-10-29" },
          "daily": [
            { "date": "2026-10-28", "cost_usd": 1.2 },
            { "date": "2026-10-29", "cost_usd": 1.9 },
            { "date": "2026-10-30", "cost_usd": 0.4 }
          ],
          "top_models": [ { "name": "openrouter/sample-mini", "cost_usd": 3.5 } ],
          "providers": [ { "name": "OpenRouter", "cost_usd": 3.5 } ],
          "last_activity_at": "2026-10-30T07:10:00Z"
        }
    """.trimIndent()

// 30 points of a deterministic shape, rescaled so the sum lands at `target`
// (rint, 4 dp; rounding remainder folded into the last point).
internal fun scaledSampleDays(target: Double = 38.2): List<Double> {
    // Since 37 mod 23 is 14 and 14 is coprime to 23, days 1 to 23 hit every residue from 0 to 22
    // once (sum 253). Days 24 to 30 repeat days 1 to 7 (sum 70), so raw sums to 32.3. Day 1 is
    // 1.4, and day 23 is 0.
    val raw = (1..30).map { (37 * it % 23) / 10.0 }
    val sum = raw.sum()
    // Day 1 becomes rint(1.4 / 32.3 * 38.2 * 10000) / 10000 = 1.6557.
    val out = raw.map { rint(it / sum * target * 10000.0) / 10000.0 }.toMutableList()
    // Per-point rounding can leave the total a few ten-thousandths off target, and this difference
    // is what the last day absorbs.
    val remainder = rint((target - out.sum()) * 10000.0) / 10000.0
    out[out.lastIndex] = rint((out.last() + remainder) * 10000.0) / 10000.0
    return out
}

internal fun proJson(): String {
    val days = scaledSampleDays()
    // Index i becomes day i + 1 padded to two digits, so the dates run from 2026-10-01 to
    // 2026-10-30.
    val daily = days.mapIndexed { i, c ->
        """{"date":"2026-10-${(i + 1).toString().padStart(2, '0')}","cost_usd":${jsonNumber(c)}}"""
    }.joinToString(",")
    return """
        {
          "version": 1,
          "plan": "pro",
          "generated_at": "2026-10-30T08:00:00.000Z",
          "tz": "Europe/Prague",
          "today": { "cost_usd": ${jsonNumber(days.last())}, "tokens": 188000, "requests": 41 },
          "month": { "cost_usd": 38.2, "tokens": 9800000, "requests": 2140, "key": "2026-10" },
          "previous_month": { "cost_usd": 41.7, "tokens": 10100000, "requests": 2311, "key": "2026-09" },
          "forecast_month_usd": 47.4,
          "forecast": {
            "low_usd": 42.1,
            "high_usd": 53.8,
            "confidence": "high",
            "days_observed": 28,
            "method": "weighted_run_rate"
          },
          "budget": { "monthly_usd": 50, "threshold_pct": 80, "enabled": true },
          "usd_czk": { "rate": 23.4, "date": "2026-10-29" },
          "daily": [$daily],
          "top_models": [
            { "name": "anthropic/claude-sonnet-4.5", "cost_usd": 18.6 },
            { "name": "openai/gpt-5-mini", "cost_usd": 12.4 },
            { "name": "google/gemini-2.5-flash", "cost_usd": 7.2 }
          ],
          "providers": [
            { "name": "Anthropic", "cost_usd": 22.4 },
            { "name": "OpenAI", "cost_usd": 11.1 },
            { "name": "Google", "cost_usd": 4.7 }
          ],
          "last_activity_at": "2026-10-30T07:40:00Z"
        }
    """.trimIndent()
}

/**
 * Formats with four decimals under Locale.US so the decimal separator is always a dot. It then
 * strips trailing zeros and a bare dot, so 0.4 becomes "0.4" and 2.0 becomes "2".
 */
private fun jsonNumber(n: Double): String {
    val s = "%.4f".format(Locale.US, n).trimEnd('0').trimEnd('.')
    return s.ifEmpty { "0" }.let { if (it == "-") "0" else it }
}
