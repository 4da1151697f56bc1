/*
 * Lists three destinations, OVERVIEW, BREAKDOWN and BUDGET, as fixed enum constants.
 */
package cz.tellabex.tokeny.core

enum class Destination { OVERVIEW, BREAKDOWN, BUDGET }
