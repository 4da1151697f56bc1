package cz.tellabex.tokeny.core

/** Where spend sits against the [Budget]. */
enum class BudgetLevel {
    /** Below the alert threshold. */
    UNDER,

    /** At or past the alert threshold but under 100% of the budget. */
    THRESHOLD,

    /** At or over 100% of the budget. */
    OVER,

    /** A budget exists but its amount is non-positive or not finite, so there is no percentage to gauge. */
    UNSET,
}
