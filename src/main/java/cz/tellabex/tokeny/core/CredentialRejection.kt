package cz.tellabex.tokeny.core

/** The reason a pasted credential was turned away. */
enum class CredentialRejection {
    /** Empty or whitespace-only. */
    BLANK,

    /** Looks like a cookie pair rather than its value. */
    COOKIE_SHAPED,

    /** A provider API key. */
    PROVIDER_KEY,

    /** A personal MCP token. */
    PERSONAL_MCP_TOKEN,

    /** A JWT, which needs a session flow. */
    JWT_NEEDS_A_SESSION_FLOW,

    /** Not a recognised credential shape. */
    UNRECOGNIZED,
}
