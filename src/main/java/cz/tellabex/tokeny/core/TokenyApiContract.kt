/*
 * Builds the usage-summary endpoint URL from a time zone and an origin that defaults to the
 * production constant.
 */
package cz.tellabex.tokeny.core

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object TokenyApiContract {
    const val PRODUCTION_ORIGIN = "https://usage-app.example"

    fun usageSummaryUrl(timeZone: String, origin: String = PRODUCTION_ORIGIN): String {
        // Blank input such as "  " falls back to Europe/Prague.
        val query = timeZone.trim().ifEmpty { "Europe/Prague" }
        // URLEncoder turns Europe/Prague into Europe%2FPrague.
        val encoded = URLEncoder.encode(query, StandardCharsets.UTF_8)
        // Trailing slashes on origin are dropped so the path never gets a double slash.
        return "${origin.trimEnd('/')}/api/usage-summary?tz=$encoded"
    }
}
