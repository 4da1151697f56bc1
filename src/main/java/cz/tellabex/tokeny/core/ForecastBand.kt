package cz.tellabex.tokeny.core

// Forecast band summary.
data class ForecastBand(
    val lowUsd: Double?,
    val highUsd: Double?,
    val confidence: String,
    val daysObserved: Int,
    val method: String,
)
