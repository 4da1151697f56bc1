package cz.tellabex.tokeny.core

/** An HTTP status together with the [SummaryFailure] it was classified as. */
data class ClassifiedStatus(val failure: SummaryFailure, val status: Int)
