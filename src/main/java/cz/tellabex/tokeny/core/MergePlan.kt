package cz.tellabex.tokeny.core

/**
 * What a merge is about to do, counted before it writes anything:
 * - [toInsert] — rows the ledger has never seen.
 * - [toOverwrite] — stored rows that will be replaced by differing data.
 * - [alreadyStored] — identical rows.
 * - [storedAfter] — the count after a successful import.
 * - [exceedsStoreLimit] — the merge would push the ledger past the store limit.
 */
data class MergePlan(
    val toInsert: Int,
    val toOverwrite: Int,
    val alreadyStored: Int,
    val storedAfter: Int,
    val exceedsStoreLimit: Boolean,
)
