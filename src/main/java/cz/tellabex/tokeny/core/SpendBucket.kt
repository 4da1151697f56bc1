package cz.tellabex.tokeny.core

/** One slice of a spend breakdown. */
data class SpendBucket(
    val costUsd: Double,
    val tokens: Long,
    val requests: Long,
    val key: String?,
)
