/*
 * Pairs a list of stored rows with their import diagnostics in one value.
 */
package cz.tellabex.tokeny.core

internal data class Built(
    val rows: List<StoredRow>,
    val diagnostics: ImportDiagnostics,
)
