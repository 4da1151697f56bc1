/*
 * Plain Exception subclass whose only state is its message.
 */
package cz.tellabex.tokeny.core

class SummaryParseException(message: String) : Exception(message)
