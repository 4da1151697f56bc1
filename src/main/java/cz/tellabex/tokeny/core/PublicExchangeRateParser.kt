package cz.tellabex.tokeny.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object PublicExchangeRateParser {
    private val json = Json { ignoreUnknownKeys = true }

    /** Parses the rate; throws SummaryParseException on invalid JSON, a
     *  non-object root or a non-positive rate. */
    @Throws(SummaryParseException::class)
    fun parse(text: String): PublicExchangeRate {
        // Any parse failure becomes SummaryParseException, so callers handle one exception type.
        val root = try { json.parseToJsonElement(text) } catch (_: Exception) {
            throw SummaryParseException("invalid json")
        }
        if (root !is JsonObject) throw SummaryParseException("expected object")

        val rate = root.required("rate").asFiniteDouble()
        // Zero is rejected as well as negatives, so the returned rate is strictly positive.
        if (rate <= 0) throw SummaryParseException("non-positive rate")
        // Null when absent, not a string or blank.
        val date = root.optional("date")?.asString()?.takeIf(String::isNotBlank)
        return PublicExchangeRate(rate, date)
    }
}
