package cz.tellabex.tokeny.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** Parses a JSON string into a [UsageSummary]. */
object UsageSummaryParser {
    private val json = Json { ignoreUnknownKeys = true }

    fun parse(text: String): UsageSummary {
        val root =
            try {
                // Any parser exception, including malformed text, becomes a SummaryParseException,
                // so callers handle one failure type.
                json.parseToJsonElement(text)
            } catch (e: Exception) {
                throw SummaryParseException("invalid json")
            }
        if (root !is JsonObject) throw SummaryParseException("expected object")

        // A summary without a version is read as version 1. Every other version is rejected rather
        // than read with fields it may not share.
        val version = root.optional("version")?.asInt() ?: 1
        if (version != 1) throw SummaryParseException("unsupported version")

        // A missing plan means PRO.
        val plan =
            when (root.optional("plan")?.asString()) {
                "pro", null -> UsageSummary.Plan.PRO
                "free" -> UsageSummary.Plan.FREE
                else -> throw SummaryParseException("unknown plan")
            }

        // Absent lists become empty, a blank or missing tz falls back to Europe/Prague, and a
        // blank last_activity_at becomes null.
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
