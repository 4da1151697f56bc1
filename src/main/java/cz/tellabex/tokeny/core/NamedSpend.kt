package cz.tellabex.tokeny.core

/** Spend attributed to a provider or model name. */
data class NamedSpend(
    val name: String,
    val costUsd: Double,
)
