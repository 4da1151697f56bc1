/*
 * Enumerates five fixed failure kinds with no extra data per value.
 */
package cz.tellabex.tokeny.core

enum class SummaryFailure { UNAUTHORIZED, PRO_REQUIRED, FORBIDDEN, NOT_DEPLOYED, SERVER }
