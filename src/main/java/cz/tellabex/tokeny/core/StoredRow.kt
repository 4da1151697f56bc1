package cz.tellabex.tokeny.core

/** One ledger row as the app holds it; [StoredRowDto] is its stored form, field for field. */
data class StoredRow(
    val generationId: String,
    val createdAt: String,
    val epochMillis: Long,
    val pragueDay: String,
    val costUsd: Double,
    val tokensPrompt: Long,
    val tokensCompletion: Long,
    val tokensReasoning: Long,
    val tokensCached: Long,
    val tokensCacheWrite: Long,
    val model: String,
    val provider: String,
    val providerSource: String,
    val requestCount: Long,
    val billingType: String?,
)
