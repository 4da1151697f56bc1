package cz.tellabex.tokeny.core

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SpendModelTest {
    private val model = SpendModel()
    private val phase get() = model.state.phase

    private fun preview(text: String) = (readCsv("f.csv", text.toByteArray(), model.state.ledger) as CsvRead.Ok).preview

    private val csv = "generation_id,created_at,cost_total\ng1,2026-10-01,1\n"

    @Test
    fun onlyTheNewestDemoLoadLands() {
        val first = model.requestDemo(DemoVariant.PRO)
        val second = model.requestDemo(DemoVariant.FREE)
        model.succeed(first, model.load(DemoVariant.PRO))
        assertEquals(Phase.Loading(DemoVariant.FREE), phase)
        model.fail(second)
        assertEquals(Phase.Failed(DemoVariant.FREE), phase)
        val retry = model.requestDemo(DemoVariant.FREE)
        model.closeSample()
        model.succeed(retry, model.load(DemoVariant.FREE))
        assertEquals(Phase.SignedOut, phase)
    }

    @Test
    fun navigationAndAuthGapFollowThePhase() {
        model.select(Destination.BUDGET)
        assertEquals(Destination.OVERVIEW, model.state.destination)
        val generation = model.requestDemo(DemoVariant.PRO)
        model.openAuthGap()
        assertTrue(phase is Phase.Loading)
        model.succeed(generation, model.load(DemoVariant.PRO))
        model.select(Destination.BUDGET)
        assertEquals(Destination.BUDGET, model.state.destination)
        model.requestDemo(DemoVariant.PRO)
        assertEquals(Destination.OVERVIEW, model.state.destination)
    }

    @Test
    fun readsThatWereCancelledOrSupersededAreDropped() {
        val cancelled = model.beginRead()
        model.cancelRead()
        model.previewRead(cancelled, preview(csv))
        model.failRead(cancelled, ImportFileError.EMPTY)
        assertEquals(Phase.SignedOut, phase)
        val stale = model.beginRead()
        val current = model.beginRead()
        model.failRead(stale, ImportFileError.EMPTY)
        assertEquals(Phase.ReadingImport, phase)
        model.failRead(current, ImportFileError.MALFORMED)
        assertEquals(Phase.ImportFailed(ImportFileError.MALFORMED), phase)
        model.discardPreview()
        assertEquals(Phase.SignedOut, phase)
    }

    @Test
    fun savingClearingAndLeavingTheLedger() {
        assertNull(model.confirmPreview(0))
        model.showLocal(0)
        model.askClear()
        assertEquals(Phase.SignedOut, phase)
        model.previewRead(model.beginRead(), preview(csv))
        val saved = model.confirmPreview(0)!!
        assertEquals(listOf("g1"), saved.map { it.generationId })
        assertTrue(phase is Phase.Local)
        // A refused file or a cancelled read returns to the ledger, not to the signed-out home.
        model.failRead(model.beginRead(), ImportFileError.EMPTY)
        model.discardPreview()
        assertTrue(phase is Phase.Local)
        model.beginRead()
        model.cancelRead()
        assertTrue(phase is Phase.Local)
        model.askClear()
        model.cancelClear()
        assertTrue(phase is Phase.Local)
        model.leaveLocal()
        assertEquals(Phase.SignedOut, phase)
        model.askClear()
        model.clearLedger()
        assertEquals(Phase.SignedOut, phase)
        assertTrue(model.state.ledger.isEmpty())
    }

    @Test
    fun previewThatCannotBeSavedIsNotConfirmed() {
        model.replaceLedger((1..20_000).map { preview(csv).rows[0].copy(generationId = "r$it") })
        model.previewRead(model.beginRead(), preview(csv))
        assertNull(model.confirmPreview(0))
        assertTrue(phase is Phase.Previewing)
    }

    @Test
    fun unreadableLedgerEmptiesTheModel() {
        model.replaceLedger(preview(csv).rows)
        model.markLedgerUnreadable()
        assertEquals(Phase.LedgerUnreadable, phase)
        assertTrue(model.state.ledger.isEmpty())
        model.leaveLocal()
        assertEquals(Phase.SignedOut, phase)
    }

    @Test
    fun ledgerFileRoundTripsAndReportsWhatItFound() {
        val file = File(Files.createTempDirectory("ledger").toFile(), "local-ledger.json")
        val ledger = LedgerFile(file)
        assertEquals(LedgerLoad.Missing, ledger.load())
        val rows = preview(csv).rows
        ledger.save(rows)
        assertEquals(LedgerLoad.Ready(rows), ledger.load())
        file.writeText("""[{"generationId":"g","createdAt":"c","epochMillis":1,"pragueDay":"d","costUsd":2.0,
            "tokensPrompt":3,"tokensCompletion":4,"model":"m","provider":"p","providerSource":"s","extra":1}]""")
        val row = (ledger.load() as LedgerLoad.Ready).rows.single()
        assertEquals(listOf(0L, 0L, 0L, 1L), listOf(row.tokensReasoning, row.tokensCached, row.tokensCacheWrite, row.requestCount))
        assertNull(row.billingType)
        file.writeText("""[{"generationId":"g"}]""")
        assertEquals(LedgerLoad.Unreadable, ledger.load())
        ledger.delete()
        assertFalse(file.exists())
    }
}
