package cz.tellabex.tokeny.core

/** A [Budget] evaluated against current-month spend. */
data class BudgetProgress(
    val spentUsd: Double,
    val monthlyUsd: Double,
    /** `spentUsd / monthlyUsd * 100`; [Double.POSITIVE_INFINITY] when [monthlyUsd] is not a usable number. */
    val percent: Double,
    val level: BudgetLevel,
    /** Dollars left before 100%, floored at 0 once over. */
    val remainingUsd: Double,
    val alertsEnabled: Boolean,
    val thresholdPercent: Double,
)
