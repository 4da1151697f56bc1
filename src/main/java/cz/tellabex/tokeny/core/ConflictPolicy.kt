package cz.tellabex.tokeny.core

/** How a write treats a row whose key already exists. */
enum class ConflictPolicy {
    /** Update the existing row. */
    UPSERT,

    /** Leave the existing row untouched. */
    IGNORE,
}
