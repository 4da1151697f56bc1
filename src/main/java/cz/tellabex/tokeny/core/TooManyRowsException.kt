package cz.tellabex.tokeny.core

/**
 * Message-less; thrown when a table has more rows than the import allows.
 */
internal class TooManyRowsException : Exception()
