package cz.tellabex.tokeny.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val ORM_TOKEN = Regex("""^orm_[0-9a-fA-F]{64}$""")
private val JWT_PART = Regex("""^[A-Za-z0-9_-]+$""")

/**
 * Classify a credential, returning the [CredentialRejection] that blocks it. The check order
 * decides which reason wins when an input trips several at once (e.g. a `session_token=…`
 * cookie that also starts `sk-`).
 */
fun rejectCredential(raw: String): CredentialRejection? {
    // Trimming first means whitespace-only input counts as BLANK and pasted surrounding whitespace
    // cannot break the anchored matches below.
    val s = raw.trim()
    if (s.isEmpty()) return CredentialRejection.BLANK
    val lower = s.lowercase()
    // Runs before the prefix checks, so "session_token=sk-…" reports COOKIE_SHAPED; any '=' or ';'
    // anywhere is enough.
    if (s.contains('=') || s.contains(';') || lower.contains("cookie") || lower.contains("session_token")) {
        return CredentialRejection.COOKIE_SHAPED
    }
    if (lower.startsWith("sk-") || lower.startsWith("sk_") ||
        lower.startsWith("or-") || lower.startsWith("anthropic")
    ) {
        return CredentialRejection.PROVIDER_KEY
    }
    // Needs exactly 64 hex digits after "orm_".
    if (ORM_TOKEN.matches(s)) return CredentialRejection.PERSONAL_MCP_TOKEN
    // A JWT is three non-empty `[A-Za-z0-9_-]` parts joined by dots — checked before the generic fallthrough.
    if (looksLikeJwt(s)) return CredentialRejection.JWT_NEEDS_A_SESSION_FLOW
    return CredentialRejection.UNRECOGNIZED
}

private fun looksLikeJwt(token: String): Boolean {
    val parts = token.split('.')
    // split keeps empty pieces, so "a..b" or a trailing dot fails.
    return parts.size == 3 && parts.all { it.isNotEmpty() && JWT_PART.matches(it) }
}

/**
 * Classify a summary HTTP status into a [SummaryFailure]: 401 unauthorized, 403 PRO required
 * when the body's error is `pro_required` (otherwise forbidden), 404 not deployed, and any other
 * non-2xx a server error. A 2xx is `null`.
 */
fun classifySummaryStatus(status: Int, body: String): ClassifiedStatus? {
    // 1xx and 3xx statuses are not excluded here and fall through to SERVER.
    if (status in 200..299) return null
    val kind = when (status) {
        401 -> SummaryFailure.UNAUTHORIZED
        // A 403 body that is not JSON or lacks a string `error` becomes FORBIDDEN.
        403 -> if (errorCode(body) == "pro_required") SummaryFailure.PRO_REQUIRED else SummaryFailure.FORBIDDEN
        404 -> SummaryFailure.NOT_DEPLOYED
        else -> SummaryFailure.SERVER
    }
    return ClassifiedStatus(kind, status)
}

/** Read the `error` string of a JSON error body (`{"error":"pro_required"}`), or null if unparseable. */
private fun errorCode(body: String): String? = try {
    val element = Json.parseToJsonElement(body)
    if (element is JsonObject) (element["error"] as? JsonPrimitive)
        ?.takeIf { it.isString }?.content else null
} catch (_: Exception) {
    null
}
