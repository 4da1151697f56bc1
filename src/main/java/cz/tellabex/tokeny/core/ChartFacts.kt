package cz.tellabex.tokeny.core

/**
 * Facts about the history chart: how many days it covers, its highest day and its last day,
 * with their spend in USD.
 */
data class ChartFacts(
    val days: Int,
    val maxDate: String,
    val maxUsd: Double,
    val lastDate: String,
    val lastUsd: Double,
)
