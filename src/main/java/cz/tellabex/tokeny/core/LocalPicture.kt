package cz.tellabex.tokeny.core

/**
 * Data class, so equality and copy cover every field. Focus month totals stay non-null even when
 * focusMonth is null; only the previous month's cost is nullable.
 */
data class LocalPicture(
    val rowCount: Int,
    val sources: List<String>,
    val firstDay: String?,
    val lastDay: String?,
    // all-time totals
    val allCostUsd: Double,
    val allTokens: Long,
    val allRequests: Long,
    // today (Prague calendar date) cost
    val pragueToday: String,
    val todayCostUsd: Double,
    // the focused month — cost/tokens/requests + vs the month before it
    val focusMonth: String?,
    val focusMonthCostUsd: Double,
    val focusMonthTokens: Long,
    val focusMonthRequests: Long,
    val previousMonth: String?,
    val previousMonthCostUsd: Double?,
    // day-by-day cost for the daily list
    val daily: List<DailySpend>,
    val providers: List<NamedSpend>,
    val models: List<NamedSpend>,
    val billing: BillingSplit?,
)
