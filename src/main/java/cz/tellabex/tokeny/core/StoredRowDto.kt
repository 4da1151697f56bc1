/*
 * Holds one stored row of cost and token counts as a kotlinx-serializable record; when decoding,
 * fields with defaults may be missing and then take those defaults.
 */
package cz.tellabex.tokeny.core

import kotlinx.serialization.Serializable

/**
 * Absent requestCount decodes as one, and absent billingType decodes as null.
 */
@Serializable
data class StoredRowDto(
    val generationId: String,
    val createdAt: String,
    val epochMillis: Long,
    val pragueDay: String,
    val costUsd: Double,
    val tokensPrompt: Long,
    val tokensCompletion: Long,
    val tokensReasoning: Long = 0L,
    val tokensCached: Long = 0L,
    val tokensCacheWrite: Long = 0L,
    val model: String,
    val provider: String,
    val providerSource: String,
    val requestCount: Long = 1L,
    val billingType: String? = null,
)
