package cz.tellabex.tokeny.core

// Diagnostics over the file's data rows.
data class ImportDiagnostics(
    val dataRows: Int,
    val accepted: Int,
    val duplicatesInFile: Int,
    val skipped: Map<SkipReason, Int>,
    val partialNumbers: Int,
)
