package cz.tellabex.tokeny.core

// USD→CZK rate with its as-of date.
data class ExchangeRate(val rate: Double, val date: String?)
