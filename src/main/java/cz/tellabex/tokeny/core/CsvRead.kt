package cz.tellabex.tokeny.core

/** The outcome of reading a CSV file: either a preview of what to store, or the reason there is none. */
sealed class CsvRead {
    /**
     * The file read cleanly; the preview is what would be stored.
     */
    data class Ok(val preview: ImportPreview) : CsvRead()

    data class Failed(val error: ImportFileError) : CsvRead()
}
