package cz.tellabex.tokeny.core

/** One ranked share row: a name, its cost in USD and its fraction. */
data class RankedShare(val name: String, val costUsd: Double, val fraction: Double)
