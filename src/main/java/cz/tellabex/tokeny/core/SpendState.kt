package cz.tellabex.tokeny.core

/** Everything the screen renders, as [SpendModel] holds it. */
data class SpendState(
    val phase: Phase,
    val destination: Destination,
    val currency: Currency,
    val offline: Boolean,
    val loadGeneration: Int,
    val ledger: List<StoredRow> = emptyList(),
)
