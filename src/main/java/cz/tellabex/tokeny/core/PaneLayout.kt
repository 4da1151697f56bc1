/*
 * Declares three pane layout sizes, ordered compact, medium, then expanded.
 */
package cz.tellabex.tokeny.core

enum class PaneLayout { COMPACT, MEDIUM, EXPANDED }
