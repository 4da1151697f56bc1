package cz.tellabex.tokeny.core

// Rejections of the import file as a whole.
enum class ImportFileError { EMPTY, TOO_LARGE, TOO_MANY_ROWS, MALFORMED, UNRECOGNIZED, NOT_UTF8, UNREADABLE }
