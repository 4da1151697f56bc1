/*
 * Turns a JSON text into a UsageSummary, or throws SummaryParseException at the first bad field
 * without returning a partial result. parse checks the root and its version, resolves the plan,
 * then reads each field through required and optional, which both treat an explicit JSON null the
 * same as a missing key. Scalar converters check the JSON kind and reject non-finite numbers. The
 * record converters build each nested type from those scalar checks.
 */
package cz.tellabex.tokeny.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/** Parses a JSON string into a [UsageSummary]. */
object UsageSummaryParser {
    private val json = Json { ignoreUnknownKeys = true }

    fun parse(text: String): UsageSummary {
        // Any exception from the JSON library is rethrown as a generic invalid-json
        // SummaryParseException, so callers only have to handle that one exception type.
        val root =
            try {
                json.parseToJsonElement(text)
            } catch (_: Exception) {
                throw SummaryParseException("invalid json")
            }
        if (root !is JsonObject) throw SummaryParseException("expected object")

        // A missing or null version counts as 1, and every other value is rejected before any
        // other field is read.
        val version = root.optional("version")?.asInt() ?: 1
        if (version != 1) throw SummaryParseException("unsupported version")

        // A missing plan means PRO.
        val plan =
            when (root.optional("plan")?.asString()) {
                "pro", null -> UsageSummary.Plan.PRO
                "free" -> UsageSummary.Plan.FREE
                else -> throw SummaryParseException("unknown plan")
            }

        // Blank tz falls back to Europe/Prague and blank last_activity_at becomes null. Absent
        // lists become empty, but a single malformed element fails the whole parse.
        return UsageSummary(
            version = version,
            plan = plan,
            generatedAt = root.required("generated_at").asString(),
            timeZone = root.optional("tz")?.asString()?.takeIf { it.isNotBlank() } ?: "Europe/Prague",
            today = root.required("today").asBucket(),
            month = root.required("month").asBucket(),
            previousMonth = root.optional("previous_month")?.asBucket(),
            forecastMonthUsd = root.optional("forecast_month_usd")?.asFiniteDouble(),
            forecast = root.optional("forecast")?.asForecast(),
            budget = root.optional("budget")?.asBudget(),
            usdCzk = root.optional("usd_czk")?.asRate(),
            daily = root.optional("daily")?.asArray()?.map { it.asDaily() } ?: emptyList(),
            topModels = root.optional("top_models")?.asArray()?.map { it.asNamed() } ?: emptyList(),
            providers = root.optional("providers")?.asArray()?.map { it.asNamed() } ?: emptyList(),
            lastActivityAt = root.optional("last_activity_at")?.asString()?.takeIf { it.isNotBlank() },
        )
    }
}

/**
 * For {"today": null}, this throws "missing today" exactly as if the key were absent.
 */
internal fun JsonObject.required(name: String): JsonElement =
    this[name]?.takeIf { it !is JsonNull } ?: throw SummaryParseException("missing $name")

/**
 * Returns null for both an absent key and an explicit null, so the default that follows applies in
 * either case.
 */
internal fun JsonObject.optional(name: String): JsonElement? =
    this[name]?.takeIf { it !is JsonNull }

private fun JsonElement.asObject(): JsonObject = this as? JsonObject ?: throw SummaryParseException("expected object")

internal fun JsonElement.asArray(): JsonArray = this as? JsonArray ?: throw SummaryParseException("expected array")

private fun JsonElement.asPrimitive(): JsonPrimitive = this as? JsonPrimitive ?: throw SummaryParseException("expected scalar")

/**
 * Only quoted JSON strings pass, so 5 or true fail here even though their content is text.
 */
internal fun JsonElement.asString(): String {
    val p = asPrimitive()
    if (!p.isString) throw SummaryParseException("expected string")
    return p.content
}

internal fun JsonElement.asInt(): Int = asPrimitive().intOrNull ?: throw SummaryParseException("expected int")

/**
 * For example, 1e400 parses to Infinity and is rejected, so NaN or Infinity never reach cost
 * fields.
 */
internal fun JsonElement.asFiniteDouble(): Double {
    val d = asPrimitive().doubleOrNull ?: throw SummaryParseException("expected number")
    if (!d.isFinite()) throw SummaryParseException("non-finite number")
    return d
}

/**
 * Integer literals are read exactly. Decimals are truncated toward zero, so 12.9 gives 12 and -3.7
 * gives -3. Finite values beyond the Long range saturate at Long.MAX_VALUE or Long.MIN_VALUE.
 */
private fun JsonElement.asLong(): Long {
    val p = asPrimitive()
    p.longOrNull?.let { return it }
    val d = p.doubleOrNull ?: throw SummaryParseException("expected number")
    if (!d.isFinite()) throw SummaryParseException("non-finite number")
    return d.toLong()
}

/**
 * Cost, tokens and requests are required, while a blank key is stored as null.
 */
internal fun JsonElement.asBucket(): SpendBucket {
    val o = asObject()
    return SpendBucket(
        o.required("cost_usd").asFiniteDouble(),
        o.required("tokens").asLong(),
        o.required("requests").asLong(),
        o.optional("key")?.asString()?.takeIf { it.isNotBlank() },
    )
}

/**
 * Only the low and high bounds may be absent. Confidence, days_observed and method must all be
 * present.
 */
internal fun JsonElement.asForecast(): ForecastBand {
    val o = asObject()
    return ForecastBand(
        o.optional("low_usd")?.asFiniteDouble(),
        o.optional("high_usd")?.asFiniteDouble(),
        o.required("confidence").asString(),
        o.required("days_observed").asInt(),
        o.required("method").asString(),
    )
}

/**
 * All three budget fields are required, and enabled must be a boolean scalar.
 */
internal fun JsonElement.asBudget(): Budget {
    val o = asObject()
    return Budget(
        o.required("monthly_usd").asFiniteDouble(),
        o.required("threshold_pct").asFiniteDouble(),
        o.required("enabled").asPrimitive().booleanOrNull ?: throw SummaryParseException("expected boolean"),
    )
}

internal fun JsonElement.asRate(): ExchangeRate {
    val o = asObject()
    return ExchangeRate(
        o.required("rate").asFiniteDouble(),
        o.optional("date")?.asString()?.takeIf { it.isNotBlank() },
    )
}

/**
 * A blank date is an error here, unlike the optional strings elsewhere, which turn blank values
 * into null.
 */
internal fun JsonElement.asDaily(): DailySpend {
    val o = asObject()
    val date = o.required("date").asString()
    if (date.isBlank()) throw SummaryParseException("blank date")
    return DailySpend(date, o.required("cost_usd").asFiniteDouble())
}

/**
 * A blank name is rejected rather than stored, so every entry in topModels and providers has a
 * non-blank name.
 */
internal fun JsonElement.asNamed(): NamedSpend {
    val o = asObject()
    val name = o.required("name").asString()
    if (name.isBlank()) throw SummaryParseException("blank name")
    return NamedSpend(name, o.required("cost_usd").asFiniteDouble())
}
