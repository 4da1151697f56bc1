package cz.tellabex.tokeny.core

/**
 * An exchange rate read by [PublicExchangeRateParser]. [rate] is finite and
 * positive. [date] is the rate's date as given in the source, or null when it
 * is absent or blank.
 */
data class PublicExchangeRate(val rate: Double, val date: String?)
