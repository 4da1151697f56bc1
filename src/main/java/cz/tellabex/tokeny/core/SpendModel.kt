package cz.tellabex.tokeny.core

/**
 * The workflow. Every transition the screen can make goes through here; the
 * screen only renders [state].
 *
 * A demo response that arrives after its generation has been superseded is
 * ignored, so a late load never replaces the one that was asked for last.
 */
class SpendModel(private val catalog: DemoCatalog = DemoCatalog()) {

    var state = SpendState(
        phase = Phase.SignedOut,
        destination = Destination.OVERVIEW,
        currency = Currency.CZK,
        offline = false,
        loadGeneration = 0,
    )
        /**
         * Writes stay inside this class, so every change passes the guards below.
         */
        private set

    /** Open the auth gap sheet. Ignored unless signed out. */
    fun openAuthGap() {
        if (state.phase != Phase.SignedOut) return
        state = state.copy(phase = Phase.AuthGap)
    }

    fun closeAuthGap() {
        if (state.phase != Phase.AuthGap) return
        state = state.copy(phase = Phase.SignedOut)
    }

    /** Starts loading and returns the generation the caller must quote back. */
    fun requestDemo(variant: DemoVariant): Int {
        // Bumping the counter makes any earlier request's generation stale, so its late result is
        // dropped.
        val generation = state.loadGeneration + 1
        // A reload returns to the overview.
        state = state.copy(
            phase = Phase.Loading(variant),
            destination = Destination.OVERVIEW,
            loadGeneration = generation,
        )
        return generation
    }

    /**
     * Leaves the state alone; a result takes effect only through succeed or fail.
     */
    fun load(variant: DemoVariant): UsageSummary = catalog.load(variant)

    /** A landed load. Stale generations are dropped, not applied. */
    fun succeed(generation: Int, summary: UsageSummary) {
        // Requires a load still in progress; after closeSample or a read has started, the phase is
        // no longer Loading.
        val loading = state.phase as? Phase.Loading ?: return
        // Demo loads and file reads share this counter, so a later requestDemo or beginRead also
        // makes this result stale.
        if (generation != state.loadGeneration) return
        state = state.copy(phase = Phase.Ready(loading.variant, summary))
    }

    fun fail(generation: Int) {
        // Same two guards as succeed: still loading, and the newest generation.
        val loading = state.phase as? Phase.Loading ?: return
        if (generation != state.loadGeneration) return
        state = state.copy(phase = Phase.Failed(loading.variant))
    }

    /** Close the sample and return to the signed-out home. */
    fun closeSample() {
        // No phase guard, so this works from any phase.
        state = state.copy(
            phase = Phase.SignedOut,
            destination = Destination.OVERVIEW,
            // A load still in flight no longer applies.
            loadGeneration = state.loadGeneration + 1,
        )
    }

    /** Navigation only moves between places that have something worth showing. */
    fun select(destination: Destination) {
        // Ignored while signed out, loading, reading, previewing or failed.
        if (state.phase !is Phase.Ready && state.phase !is Phase.Local) return
        state = state.copy(destination = destination)
    }

    // --- Import -----------------------------------------------------------
    //
    // The same generation protection the demo uses: a late file can only
    // install a preview for the import that asked for it.

    /** Starts a read. Returns the generation a chosen file must quote back. */
    fun beginRead(): Int {
        // Starting a read also invalidates any demo load still in flight.
        val generation = state.loadGeneration + 1
        state = state.copy(phase = Phase.ReadingImport, loadGeneration = generation)
        return generation
    }

    fun failRead(generation: Int, error: ImportFileError) {
        // Dropped if the read was cancelled or superseded, or the phase has already moved on.
        if (generation != state.loadGeneration || state.phase !is Phase.ReadingImport) return
        state = state.copy(phase = Phase.ImportFailed(error))
    }

    fun previewRead(generation: Int, preview: ImportPreview) {
        if (generation != state.loadGeneration || state.phase !is Phase.ReadingImport) return
        // Arriving at a preview leaves the overview selected rather than
        // resuming whatever was open before.
        state = state.copy(phase = Phase.Previewing(preview), destination = Destination.OVERVIEW)
    }

    /** Leaves a preview or an import error for the home phase. */
    fun discardPreview() {
        if (state.phase !is Phase.Previewing && state.phase !is Phase.ImportFailed) return
        state = state.copy(phase = homePhase(), destination = Destination.OVERVIEW)
    }

    /** Abandons a read in progress. */
    fun cancelRead() {
        if (state.phase !is Phase.ReadingImport) return
        state = state.copy(
            phase = homePhase(),
            destination = Destination.OVERVIEW,
            // A file that lands now is ignored.
            loadGeneration = state.loadGeneration + 1,
        )
    }

    /** The local counterpart of closeSample: back to the signed-out home. */
    fun leaveLocal() {
        // Only Local and LedgerUnreadable can leave this way; other phases are untouched.
        if (state.phase !is Phase.Local && state.phase != Phase.LedgerUnreadable) return
        state = state.copy(phase = Phase.SignedOut, destination = Destination.OVERVIEW)
    }

    /**
     * Merge the preview's rows into the ledger and show the result. Returns
     * the new ledger, or null when there is no preview that may be saved.
     */
    fun confirmPreview(nowMillis: Long): List<StoredRow>? {
        // Not previewing, or a preview that cannot be saved, returns null with the state
        // unchanged.
        val preview = (state.phase as? Phase.Previewing)?.preview ?: return null
        if (!preview.canSave) return null
        // The merge runs against the ledger held now, under the preview's own policy.
        val next = applyMerge(state.ledger, preview.rows, preview.policy)
        state = state.copy(
            phase = Phase.Local(localPicture(next, nowMillis)),
            destination = Destination.OVERVIEW,
            ledger = next,
        )
        return next
    }

    // --- Local ledger -----------------------------------------------------

    /** Only routes back to a ledger that still has rows. */
    fun showLocal(nowMillis: Long) {
        // With an empty ledger the phase stays as it is.
        if (state.ledger.isEmpty()) return
        state = state.copy(
            phase = Phase.Local(localPicture(state.ledger, nowMillis)),
            destination = Destination.OVERVIEW,
        )
    }

    /** Opens the confirmation. Only offered while there are rows to remove. */
    fun askClear() {
        if (state.ledger.isEmpty()) return
        state = state.copy(phase = Phase.ConfirmClear)
    }

    fun cancelClear() {
        if (state.phase != Phase.ConfirmClear) return
        // Goes to Local while rows remain, otherwise to SignedOut.
        state = state.copy(phase = homePhase())
    }

    /** Empties the ledger and returns to the signed-out home. */
    fun clearLedger() {
        // No phase guard and no generation bump; a load in flight can still land.
        state = state.copy(
            phase = Phase.SignedOut,
            destination = Destination.OVERVIEW,
            ledger = emptyList(),
        )
    }

    /** Replaces the ledger without changing the phase. */
    fun replaceLedger(rows: List<StoredRow>) {
        // A Local phase keeps the picture built from the earlier rows.
        state = state.copy(ledger = rows)
    }

    /** A ledger that existed and could not be read back. */
    fun markLedgerUnreadable() {
        // With the ledger emptied, homePhase afterwards resolves to SignedOut.
        state = state.copy(phase = Phase.LedgerUnreadable, ledger = emptyList())
    }

    /**
     * Where the user belongs when they are not inspecting a preview or a
     * demo. A ledger survives the reading of other files, so refusing or
     * cancelling an import must not sign the user out of it.
     */
    private fun homePhase(): Phase =
        if (state.ledger.isEmpty()) Phase.SignedOut
        else Phase.Local(localPicture(state.ledger, System.currentTimeMillis()))

    fun setCurrency(currency: Currency) { state = state.copy(currency = currency) }

    fun setOffline(offline: Boolean) { state = state.copy(offline = offline) }
}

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
