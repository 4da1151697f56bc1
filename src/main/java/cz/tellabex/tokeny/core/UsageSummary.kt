package cz.tellabex.tokeny.core

/** Default USD→CZK exchange rate. */
const val FALLBACK_USD_CZK = 23.5

/** Aggregated spend summary shown by Tokeny. */
data class UsageSummary(
    val version: Int,
    val plan: Plan,
    val generatedAt: String,
    val timeZone: String,
    val today: SpendBucket,
    val month: SpendBucket,
    val previousMonth: SpendBucket?,
    val forecastMonthUsd: Double?,
    val forecast: ForecastBand?,
    val budget: Budget?,
    /** USD→CZK rate; null when the summary carries none. */
    val usdCzk: ExchangeRate?,
    val daily: List<DailySpend>,
    val topModels: List<NamedSpend>,
    val providers: List<NamedSpend>,
    val lastActivityAt: String?,
) {
    enum class Plan { FREE, PRO }

    /**
     * True only when today and month both cost zero, no providers or models are listed and every
     * daily entry is zero; an empty daily list counts as zero. Previous month, forecast and budget
     * play no part.
     */
    val isEmptySpend: Boolean
        get() =
            today.costUsd == 0.0 &&
                month.costUsd == 0.0 &&
                providers.isEmpty() &&
                topModels.isEmpty() &&
                daily.all { it.costUsd == 0.0 }
}
