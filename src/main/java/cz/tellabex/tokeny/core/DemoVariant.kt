/*
 * Enumerates three fixed variants, PRO, FREE and EMPTY, as enum constants.
 */
package cz.tellabex.tokeny.core

enum class DemoVariant { PRO, FREE, EMPTY }
