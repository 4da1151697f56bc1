@file:JvmName("SpendModelKt")

package cz.tellabex.tokeny.core

/** The pane layout for a width in dp. [PaneLayout.MEDIUM] covers all of 600–839. */
fun paneLayoutForWidthDp(widthDp: Int): PaneLayout = when {
    // 599 is compact, 600 and 839 are medium, 840 is expanded.
    widthDp < 600 -> PaneLayout.COMPACT
    widthDp < 840 -> PaneLayout.MEDIUM
    else -> PaneLayout.EXPANDED
}

/** True whenever the sample banner is visible — loading, ready and failed all keep it. */
fun showsSampleBanner(phase: Phase): Boolean = when (phase) {
    is Phase.Loading, is Phase.Ready, is Phase.Failed -> true
    // Listed out instead of else, so a new phase forces a choice here.
    Phase.SignedOut, Phase.AuthGap, Phase.ReadingImport, is Phase.ImportFailed,
    is Phase.Previewing, is Phase.Local, Phase.ConfirmClear, Phase.LedgerUnreadable -> false
}
