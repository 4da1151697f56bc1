package cz.tellabex.tokeny.core

/**
 * Sealed, so a when over a Phase must cover every case; adding a case forces every exhaustive
 * match to handle it.
 */
sealed interface Phase {
    data object SignedOut : Phase
    /**
     * Loading, Ready and Failed all carry the variant, so it stays known across a load and its
     * outcome.
     */
    data class Loading(val variant: DemoVariant) : Phase
    data class Ready(val variant: DemoVariant, val summary: UsageSummary) : Phase
    data class Failed(val variant: DemoVariant) : Phase
    // A device ledger picture shown without an account.
    data class Local(val picture: LocalPicture) : Phase
    // The local ledger could not be read.
    data object LedgerUnreadable : Phase
    data object AuthGap : Phase
    // An import file is being read; no picture yet.
    data object ReadingImport : Phase
    // The import file was read into a preview that waits for confirmation.
    data class Previewing(val preview: ImportPreview) : Phase
    // The import file could not be used; the error says why.
    data class ImportFailed(val error: ImportFileError) : Phase
    // Asks for confirmation before clearing local data.
    data object ConfirmClear : Phase
}
