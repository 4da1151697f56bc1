package cz.tellabex.tokeny.core

/**
 * Tokens and cost split by billing tier (included, on-demand, credits), with a call count per tier.
 */
data class BillingSplit(
    val freshInput: Long,
    val cachedRead: Long,
    val cacheWrite: Long,
    val output: Long,
    val includedCostUsd: Double,
    val onDemandCostUsd: Double,
    val creditsCostUsd: Double,
    val includedCalls: Long,
    val onDemandCalls: Long,
    val creditsCalls: Long,
)
