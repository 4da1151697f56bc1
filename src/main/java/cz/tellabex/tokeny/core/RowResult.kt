package cz.tellabex.tokeny.core

/** Whether one input row was kept or skipped. */
sealed class RowResult {
    /** A row that was kept, with a count of partial numbers found in it. */
    data class Keep(val row: StoredRow, val partialNumbers: Int = 0) : RowResult()

    /**
     * A row that was dropped, carrying the one reason it failed.
     */
    data class Skip(val reason: SkipReason) : RowResult()
}
