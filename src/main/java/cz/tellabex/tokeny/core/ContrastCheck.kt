package cz.tellabex.tokeny.core

/** One foreground-on-background pairing, named so a failure says what actually failed. */
data class ContrastCheck(
    val name: String,
    val foreground: Long,
    val background: Long,
    val minimum: Double,
)
