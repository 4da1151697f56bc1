package cz.tellabex.tokeny.core

/** Limits that bound how much work a single import can cost. */
object CsvLimits {
    /** Largest file that will be opened at all. */
    const val MAX_FILE_BYTES = 8 * 1024 * 1024

    /** The most data rows one import may read. */
    const val MAX_DATA_ROWS = 20_000

    /** The most rows an account may ever store. */
    const val MAX_STORED_ROWS = 20_000

    /** Longest accepted identifying field, such as a date, a provider or a model. */
    const val MAX_ID_CHARS = 300

    /** Longest accepted single cell. */
    const val MAX_FIELD_CHARS = 16_000
}
