package cz.tellabex.tokeny.core

/**
 * canSave is fixed at construction, and copy() recomputes it from the new fields.
 */
data class ImportPreview(
    val fileName: String,
    val format: CsvFormat,
    val policy: ConflictPolicy,
    val rows: List<StoredRow>,
    val diagnostics: ImportDiagnostics,
    val merge: MergePlan,
) {
    // Saving needs rows and room in the store.
    val canSave: Boolean = rows.isNotEmpty() && !merge.exceedsStoreLimit
}
