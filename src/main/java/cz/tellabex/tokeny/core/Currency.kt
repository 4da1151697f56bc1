package cz.tellabex.tokeny.core

/** The currency a monetary figure is priced in. */
enum class Currency {
    CZK,
    /**
     * DailySpend and ChartFacts hold their spend in this currency.
     */
    USD,
}
