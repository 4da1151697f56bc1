package cz.tellabex.tokeny.core

/** A monthly spend budget with its alert threshold and whether alerts are enabled. */
data class Budget(
    val monthlyUsd: Double,
    val thresholdPercent: Double,
    val enabled: Boolean,
)
