package cz.tellabex.tokeny.core

/** The file decoded as text but is not CSV that parses cleanly. Carries no message. */
internal class CsvSyntaxException : Exception()
