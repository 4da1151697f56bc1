package cz.tellabex.tokeny.core

/** One day of account spend, in USD. */
data class DailySpend(val date: String, val costUsd: Double)
