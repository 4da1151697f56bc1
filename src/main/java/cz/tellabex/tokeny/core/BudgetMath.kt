package cz.tellabex.tokeny.core

/**
 * Progress of [spentUsd] against the [budget]'s monthly amount, classified against the budget's
 * own alert threshold.
 *
 * @return progress, or `null` when no budget is set. A non-positive or non-finite monthly amount
 * yields an [BudgetLevel.UNSET] progress rather than a division by zero.
 */
fun budgetProgress(spentUsd: Double, budget: Budget?): BudgetProgress? {
    budget ?: return null
    // NaN fails the `<= 0.0` test, so the isFinite check is what routes it to UNSET.
    if (budget.monthlyUsd <= 0.0 || !budget.monthlyUsd.isFinite()) {
        return BudgetProgress(
            spentUsd = spentUsd,
            monthlyUsd = budget.monthlyUsd,
            percent = Double.POSITIVE_INFINITY,
            level = BudgetLevel.UNSET,
            remainingUsd = 0.0,
            alertsEnabled = budget.enabled,
            thresholdPercent = budget.thresholdPercent,
        )
    }
    // Example: 45 spent of 50 gives 90%; with threshold 80 that is THRESHOLD.
    val percent = spentUsd / budget.monthlyUsd * 100.0
    val level = when {
        // OVER is tested first, so a threshold at or above 100 never yields THRESHOLD.
        percent >= 100.0 -> BudgetLevel.OVER
        percent >= budget.thresholdPercent -> BudgetLevel.THRESHOLD
        else -> BudgetLevel.UNDER
    }
    return BudgetProgress(
        spentUsd = spentUsd,
        monthlyUsd = budget.monthlyUsd,
        percent = percent,
        level = level,
        remainingUsd = (budget.monthlyUsd - spentUsd).coerceAtLeast(0.0),
        alertsEnabled = budget.enabled,
        thresholdPercent = budget.thresholdPercent,
    )
}

/**
 * Ranks named spend facts into proportional shares. Share math divides by [totalUsd] when it is
 * positive, otherwise by the rows' own sum. Order is by cost descending; ties keep their
 * incoming order.
 */
fun rankShares(items: List<NamedSpend>, totalUsd: Double): List<RankedShare> {
    // Example: totalUsd 0, rows 3 and 1 give shares 0.75 and 0.25.
    val denominator = if (totalUsd > 0.0) totalUsd else items.sumOf { it.costUsd }
    return items
        .sortedByDescending { it.costUsd }
        .map { item ->
            RankedShare(item.name, item.costUsd, if (denominator > 0.0) (item.costUsd / denominator).coerceIn(0.0, 1.0) else 0.0)
        }
}

/** The peak-day and latest-day facts for a daily series; null for an empty series. */
fun chartFacts(days: List<DailySpend>): ChartFacts? {
    if (days.isEmpty()) return null
    val sorted = days.sortedBy { it.date }
    // maxBy keeps the first maximum, so ties resolve to the earliest date.
    val peak = sorted.maxBy { it.costUsd }
    // The latest date, not the highest cost.
    val high = sorted.last()
    return ChartFacts(sorted.size, peak.date, peak.costUsd, high.date, high.costUsd)
}

/** Date-sorted daily spend for time-series charts. */
fun sortedDaily(days: List<DailySpend>): List<DailySpend> = days.sortedBy { it.date }
