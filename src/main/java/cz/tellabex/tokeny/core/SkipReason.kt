/*
 * Names each reason an input row is skipped, carried by RowResult.Skip.
 */
package cz.tellabex.tokeny.core

enum class SkipReason {
    MISSING_ID,
    ID_TOO_LONG,
    MISSING_DATE,
    BAD_TIME,
    UNKNOWN_PRODUCT,
    CURRENCY,
    AMBIGUOUS_DECIMAL,
    FIELD_TOO_LONG
}
