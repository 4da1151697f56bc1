package cz.tellabex.tokeny.core

/**
 * File-private and message-less; other files can catch it only as Exception.
 */
private class TooManyRowsException : Exception()
