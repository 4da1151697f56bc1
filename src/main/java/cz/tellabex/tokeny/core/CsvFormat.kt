package cz.tellabex.tokeny.core

/** The format a table was read as. */
enum class CsvFormat {
    /** OpenRouter's usage export. */
    OPENROUTER,

    /** The app's own usage export. */
    USAGE_EXPORT,
}
