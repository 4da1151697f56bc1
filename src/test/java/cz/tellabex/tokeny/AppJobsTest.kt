/*
 * Runs each user job end to end: every test launches MainActivity under Robolectric on a tall,
 * narrow screen, taps through the Compose tree by visible text or tab role, and checks the texts
 * shown and the ledger file on disk. Imports catch the ACTION_OPEN_DOCUMENT request and answer it
 * with a URI to a file written in the cache directory, so the real readCsvBytes path runs. Two
 * inline CSV fixtures supply the rows, and their sums give most of the expected figures. Each test
 * assumes it begins with no stored ledger.
 */
package cz.tellabex.tokeny

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cz.tellabex.tokeny.core.SpendPalette
import cz.tellabex.tokeny.core.contrastChecks
import cz.tellabex.tokeny.core.contrastRatio
import cz.tellabex.tokeny.ui.FailedSampleScreen
import cz.tellabex.tokeny.ui.TokenyTheme
import androidx.activity.compose.setContent
import java.io.File
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Each job of the app, run as a user would: MainActivity under Robolectric, tapped through. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AppJobsTest {
    /**
     * The empty rule launches nothing itself: start() launches the activity through
     * ActivityScenario, and the rule then finds whatever Compose content that activity shows.
     */
    @get:Rule
    val app = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The file the app saves imports to. Tests assert on whether it exists and on raw JSON field
     * names in it, so renaming either breaks them.
     */
    private val ledger = File(context.filesDir, "local-ledger.json")
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Captured on each launch because the picker shadow, the back dispatcher, setContent and the
     * pixel capture all need the live instance.
     */
    private lateinit var activity: MainActivity

    /**
     * Must run before any interaction. restart() calls it again after closing, so whatever
     * survives a restart comes only from the files on disk.
     */
    private fun start() {
        // The factory keeps the first Application it is given, and each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
    }

    @After
    fun close() {
        // Tests that fail before start() never set the lateinit scenario, and closing it would
        // then throw.
        if (::scenario.isInitialized) scenario.close()
    }

    private fun restart() {
        scenario.close()
        start()
    }

    /** The navigation's items (Overview, Breakdown, Budget): they show their name but do not say it. */
    private fun nav(index: Int) = app.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))[index]

    /**
     * onNodeWithText demands exactly one match, so a tap fails if the text is missing or appears
     * on two nodes.
     */
    private fun tap(text: String) = app.onNodeWithText(text).performClick()

    private fun shows(vararg texts: String) = texts.forEach {
        // Passes on any number of substring matches. The text that was not found is the assertion
        // message.
        assertTrue(it, app.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    /**
     * Matches substrings, so this also fails when the text appears inside a longer one.
     */
    private fun lacks(text: String) = app.onNodeWithText(text, substring = true).assertDoesNotExist()

    /**
     * Polls for up to 10 seconds. It is used where work finishes off the main thread, such as
     * sample loads and file reads.
     */
    private fun waitFor(text: String) = app.waitUntil(10_000) {
        app.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun back() {
        // Goes through the dispatcher so the app's own back handlers run, as they would for a
        // system back.
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitForIdle()
    }

    private fun csv(name: String, text: String) = bytes(name, text.toByteArray())

    /**
     * Files go in the cache directory and are passed as file URIs, which the shadow content
     * resolver can open.
     */
    private fun bytes(name: String, data: ByteArray): Uri = Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(data) })

    /** Taps the import button and answers the document picker with [uri]. */
    private fun import(uri: Uri) {
        tap("Import a CSV file")
        // The import button must have started ACTION_OPEN_DOCUMENT for a result; otherwise no
        // request is pending and the test fails here.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Replies as the picker would, with RESULT_OK and the URI as the result's data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        app.waitForIdle()
    }

    /**
     * Waits for the banner and then the chart title, so callers see the loaded sample and not its
     * loading state.
     */
    private fun openSample(button: String) {
        tap(button)
        waitFor("Sample data")
        waitFor("Daily spend")
    }

    private fun importAndSave() {
        import(csv("or.csv", OPENROUTER))
        waitFor("Import preview")
        tap("Save to this device")
        waitFor("Imported data on this device")
    }

    @Test
    fun startShowsHomeAndLoadsTheStoredLedger() {
        start()
        app.onNodeWithContentDescription("Tokeny mark").assertExists()
        shows("What your AI usage costs", "Not signed in", "Import a CSV file", "Open the PRO sample",
            "Open the FREE sample", "Open the EMPTY sample", "Why sign in?")
        lacks("Open the stored import")
        importAndSave()
        // The stored-import button is missing before this restart, which shows that it comes from
        // the saved file.
        restart()
        shows("Open the stored import")
    }

    @Test
    fun proSampleShowsLoadingThenTheOverview() {
        start()
        // Every worker of the default dispatcher is kept busy, so the sample's load waits in line.
        val release = CountDownLatch(1)
        // Dispatchers.Default has one worker per CPU core, at least two, so 64 blocked jobs occupy
        // all of them on machines with up to 64 cores.
        repeat(64) { CoroutineScope(Dispatchers.Default).launch { release.await() } }
        tap("Open the PRO sample")
        // The loading text can be seen only because the load is still queued behind the blocked
        // jobs.
        shows("Loading the sample", "Sample data")
        // Frees every blocked job at once. Without this, the waitFor below times out after 10
        // seconds.
        release.countDown()
        waitFor("Daily spend")
        // 893,88 Kč is $38.20 at the shown rate (38.20 × 23.40 = 893.88), and the previous month's
        // 975,78 Kč is 41.70 × 23.40.
        shows("PRO plan", "Today", "Month 2026-10", "893,88 Kč", "Tokens this month", "9.8M", "Requests this month",
            "2K", "Previous month 2026-09: 975,78 Kč", "30 days: highest", "latest", "on 2026-10-30",
            "Days are counted in Europe/Prague.", "1 USD = 23,40 Kč (rate of 2026-10-29)",
            "Last activity 2026-10-30", "Generated 2026-10-30")
    }

    @Test
    fun freeAndEmptySamplesShowTheirFiguresAndEmptyStates() {
        start()
        openSample("Open the FREE sample")
        shows("FREE plan", "81,90 Kč", "3 days: highest 44,46 Kč on 2026-10-29")
        nav(1).performClick()
        shows("OpenRouter", "100.0 %", "openrouter/sample-mini")
        nav(2).performClick()
        shows("No budget", "Budgets come with the PRO plan.", "No forecast yet.")
        tap("Close sample")
        tap("Open the EMPTY sample")
        waitFor("No spend yet")
        shows("This account has no recorded usage this month.", "No activity recorded",
            "No exchange rate in the summary")
        // The empty sample leaves out the chart entirely, title included.
        lacks("Daily spend")
        nav(1).performClick()
        shows("Nothing to break down")
        nav(2).performClick()
        shows("No budget is set for this account.")
    }

    @Test
    fun breakdownAndBudgetUseTheBottomBarWhenCompact() {
        start()
        openSample("Open the PRO sample")
        tap("USD")
        nav(1).performClick()
        // 58.6 % is Anthropic's $22.40 out of the month's $38.20.
        shows("Providers", "Anthropic", "$22.40", "58.6 %", "Top models", "anthropic/claude-sonnet-4.5", "48.7 %")
        nav(2).performClick()
        // 76.4 % is 38.20 / 50.00 and the remaining $11.80 is 50.00 − 38.20. The share sits under
        // the 80.0 % threshold, hence the "under" text.
        shows("$38.20 of $50.00 (76.4 %)", "Under the alert threshold", "Alert threshold: 80.0 %",
            "Remaining: $11.80", "Alerts are on", "$47.40", "Range: $42.10 to $53.80", "Confidence: high",
            "Method: weighted run rate", "Days observed: 28", "The forecast may cross the budget.")
        val root = app.onRoot().fetchSemanticsNode().size
        val overview = nav(0).fetchSemanticsNode().boundsInRoot
        // In this 400 by 2000 dp window the first tab sits in the lower half, which is where a
        // bottom bar puts it.
        assertTrue(overview.top > root.height / 2)
    }

    @Test
    @Config(qualifiers = "w700dp-h900dp")
    fun mediumWidthUsesTheRail() {
        start()
        openSample("Open the PRO sample")
        val rail = nav(2).fetchSemanticsNode().boundsInRoot
        val root = app.onRoot().fetchSemanticsNode().size
        // At 700 dp wide the tab is in the top half and the left quarter, where a navigation rail
        // places it.
        assertTrue(rail.top < root.height / 2 && rail.left < root.width / 4)
        nav(2).performClick()
        shows("Alerts are on")
    }

    @Test
    fun currencySwitchesBetweenCzkAndUsd() {
        start()
        openSample("Open the PRO sample")
        shows("893,88 Kč")
        tap("USD")
        shows("$38.20", "Previous month 2026-09: $41.70", "1 USD = 23,40 Kč")
        // The CZK figure must be replaced, not shown beside the USD one.
        lacks("893,88 Kč")
        tap("CZK")
        shows("893,88 Kč")
    }

    @Test
    fun sampleClosesWithItsButtonOrBack() {
        start()
        openSample("Open the PRO sample")
        tap("Close sample")
        shows("Not signed in")
        openSample("Open the FREE sample")
        back()
        shows("Not signed in")
        // Back closes the sample completely, banner included.
        lacks("Sample data")
    }

    @Test
    fun failedSampleOffersRetryAndClose() {
        start()
        var retried = 0
        var closed = 0
        // Composes FailedSampleScreen on its own with counting callbacks. The counts show that
        // each button calls its own callback exactly once.
        activity.setContent { TokenyTheme { FailedSampleScreen(onRetry = { retried++ }, onClose = { closed++ }) } }
        shows("The sample could not be loaded")
        tap("Try again")
        tap("Close sample")
        assertEquals(1, retried)
        assertEquals(1, closed)
    }

    @Test
    fun authGapOpensAndItsArrowButtonAndBackReturnHome() {
        start()
        // Three ways out, each tried from a freshly opened screen: the arrow found by its content
        // description, the text button, and a system back.
        for (leave in listOf({ app.onNodeWithContentDescription("Back").performClick() }, { tap("Back") }, { back() })) {
            tap("Why sign in?")
            shows("never asks for provider API keys")
            leave()
            app.waitForIdle()
            shows("Not signed in")
        }
    }

    @Test
    fun importPreviewShowsWhatTheFileHolds() {
        start()
        val uri = csv("or.csv", OPENROUTER)
        // Gives the picked URI a display name. readCsvBytes queries OpenableColumns.DISPLAY_NAME
        // and otherwise falls back to a blank name.
        shadowOf(context.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(android.provider.OpenableColumns.DISPLAY_NAME))
            setResults(arrayOf(arrayOf("openrouter-october.csv")))
        })
        import(uri)
        waitFor("Import preview")
        // Of five data rows, only g1 and g2 are kept. g1's repeat replaces it, g3 has no date,
        // g4's "1,5" is an ambiguous decimal, and g2's "0.25 USD" is read only in part. The $1.00
        // billed is the later g1's 0.75 plus g2's 0.25.
        shows("openrouter-october.csv", "Format: OpenRouter export",
            "2 of 5 rows accepted: 2 new, 0 to update, 0 already stored.", "Repeated rows in the file: 1",
            "Skipped (no date): 1", "Skipped (ambiguous decimal): 1", "Numbers read only in part: 1",
            "From 2026-10-05 to 2026-10-06, billed $1.00")
        tap("Discard")
        shows("Not signed in")
        // Discarding must leave nothing on disk.
        assertFalse(ledger.exists())
        import(csv("usage.csv", USAGE))
        waitFor("Import preview")
        // b2's product is Other, which is unknown, so one of the two rows is kept.
        shows("Format: usage export", "1 of 2 rows accepted", "Skipped (unknown product): 1")
    }

    @Test
    fun badFilesShowTheFileError() {
        start()
        // Each file is paired with a fragment of its error. They are: an empty file; one byte past
        // 8 MiB; 20,001 rows, one over 20,000; a quote that never closes; headers with no known
        // columns; 0xE9 followed by a newline, which is not valid UTF-8; and a content URI with
        // nothing behind it. For that URI, readCsvBytes answers Unreadable whether the resolver
        // returns no stream or throws.
        val files = listOf(
            csv("empty.csv", "") to "The file is empty.",
            bytes("big.csv", ByteArray(8 * 1024 * 1024 + 1) { 'a'.code.toByte() }) to "larger than 8 MB",
            csv("many.csv", "generation_id,created_at\n" + "g,2026-10-01\n".repeat(20_001)) to "more than 20,000 rows",
            csv("quote.csv", "generation_id,created_at\n\"g1,2026-10-01\n") to "not valid CSV",
            csv("other.csv", "name,amount\na,1\n") to "match no known export",
            bytes("latin.csv", byteArrayOf(0x61, 0xE9.toByte(), 0x0A)) to "not UTF-8",
            Uri.parse("content://nowhere/missing.csv") to "could not be read",
        )
        // Every error still lands on the preview screen, and its Back returns home, so each pass
        // of the loop starts its import from the same place.
        for ((uri, message) in files) {
            import(uri)
            waitFor(message)
            shows("Import preview")
            tap("Back")
            shows("Not signed in")
        }
    }

    @Test
    fun backCancelsAReadAndItsLateResultIsIgnored() {
        start()
        val uri = Uri.parse("content://slow/usage.csv")
        val release = CountDownLatch(1)
        val finished = CountDownLatch(1)
        // Each byte read waits on release, and readCsvBytes's buffered read goes through read()
        // byte by byte, so the read stays on "Reading the file". The finished latch trips once the
        // stream reaches its end.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) {
            object : InputStream() {
                val data = OPENROUTER.byteInputStream()
                override fun read(): Int {
                    release.await()
                    return data.read().also { if (it < 0) finished.countDown() }
                }
            }
        }
        import(uri)
        shows("Reading the file")
        // Back is pressed while the read is still held.
        back()
        shows("Not signed in")
        release.countDown()
        // Waits until the whole stream has been read, so a late result exists. The sleep and idle
        // give that result time to reach the screen before checking that it was dropped.
        finished.await()
        Thread.sleep(200)
        app.waitForIdle()
        shows("Not signed in")
        lacks("Import preview")
    }

    @Test
    fun savingMergesIntoTheLedgerAndShowsTheLocalPicture() {
        start()
        importAndSave()
        // The ledger is JSON keyed by StoredRow's field names.
        assertTrue(ledger.readText().contains("\"generationId\":\"g2\""))
        // All time $1.00 is 0.75 + 0.25, and no row falls on today. The highest day of $0.75 on
        // 2026-10-05 is the later g1, so the repeat replaced the earlier 0.5.
        shows("Rows from 2026-10-05 to 2026-10-06", "Sources: openrouter", "All time", "$1.00",
            "No spend recorded today", "Month 2026-10", "31 days imported: highest $0.75 on 2026-10-05")
        nav(1).performClick()
        // 75.0 % is Anthropic's 0.75 out of 1.00.
        shows("Anthropic", "75.0 %", "claude-sonnet-4.5", "gpt-5-mini")
        // Models are shown without their provider prefix.
        lacks("anthropic/claude")
        nav(2).performClick()
        shows("No budget for imports")
        nav(0).performClick()
        back()
        import(csv("usage.csv", USAGE))
        waitFor("Import preview")
        tap("Save to this device")
        waitFor("Sources: cursor, openrouter")
        nav(1).performClick()
        // Only b1 was saved, so "included" holds its $0.40 in one call and the other billing types
        // stay at zero.
        shows("Billing", "Included $0.40 in 1 calls, on demand $0.00 in 0 calls, credits $0.00 in 0 calls")
        assertTrue(ledger.readText().contains("\"billingType\":\"included\""))
    }

    @Test
    fun storedImportOpensAfterARestartAndLeavesForHome() {
        start()
        importAndSave()
        restart()
        tap("Open the stored import")
        shows("Imported data on this device", "Rows from 2026-10-05 to 2026-10-06")
        tap("Home")
        shows("Not signed in", "Open the stored import")
    }

    @Test
    fun clearingAsksFirstAndCancelKeepsTheRows() {
        start()
        importAndSave()
        tap("Remove import")
        shows("Delete imported data?", "Every imported row is removed")
        tap("Cancel")
        shows("Imported data on this device")
        // Cancel leaves the file untouched. Only the confirming button removes both the file and
        // the home entry.
        assertTrue(ledger.exists())
        tap("Remove import")
        tap("Delete imported data")
        shows("Not signed in")
        lacks("Open the stored import")
        assertFalse(ledger.exists())
    }

    @Test
    fun unreadableLedgerOffersDeleteOrClose() {
        // Written before launch, so the app meets a broken ledger on its first load.
        ledger.writeText("{not a ledger")
        start()
        shows("The stored import cannot be read")
        tap("Back")
        shows("Not signed in")
        lacks("Open the stored import")
        // Back leaves the broken file in place. After the restart the same error shows again, and
        // its delete button removes the file.
        assertTrue(ledger.exists())
        restart()
        tap("Delete imported data")
        shows("Not signed in")
        assertFalse(ledger.exists())
    }

    @Test
    fun connectivityCallbackSetsTheOfflineFlag() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!
        // The active network gets internet capability before launch, so the app starts online.
        shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        start()
        lacks("You are offline")
        // Simulates losing the network through every callback the app registered.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        app.waitForIdle()
        shows("You are offline")
        openSample("Open the PRO sample")
        shows("Offline: the sample needs no network.")
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
        app.waitForIdle()
        lacks("Offline: the sample needs no network.")
        scenario.close()
        // Closing the activity must unregister every network callback.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lightAndDarkThemesPaintTheirPaletteAndClearEveryContrastFloor() {
        for ((mode, roles) in listOf("light" to SpendPalette.light, "dark" to SpendPalette.dark)) {
            // Every contrast check of both palettes must reach its own minimum ratio before any
            // pixel is read.
            contrastChecks(roles, mode).forEach { assertTrue(it.name, contrastRatio(it.foreground, it.background) >= it.minimum) }
        }
        start()
        // toInt on the Long ARGB value gives the packed colour int that getPixel returns.
        assertEquals(SpendPalette.light.background.toInt(), cornerPixel())
        scenario.close()
        // Night mode applies to the next launch, so the same spot must now show the dark
        // background.
        org.robolectric.RuntimeEnvironment.setQualifiers("+night")
        start()
        assertEquals(SpendPalette.dark.background.toInt(), cornerPixel())
    }

    private fun cornerPixel(): Int {
        app.waitForIdle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Samples two pixels in from the left edge at mid height, a spot the test expects to show
        // bare background.
        return bitmap.getPixel(2, view.height / 2)
    }

    private companion object {
        val OPENROUTER = """
            generation_id,created_at,cost_total,tokens_prompt,tokens_completion,model_permaslug,provider_name
            g1,2026-10-05T10:00:00Z,0.5,1000,200,anthropic/claude-sonnet-4.5,Anthropic
            g2,2026-10-06T10:00:00Z,0.25 USD,500,100,openai/gpt-5-mini,OpenAI
            g1,2026-10-05T10:00:00Z,0.75,1000,200,anthropic/claude-sonnet-4.5,Anthropic
            g3,,1,1,1,openai/gpt-5-mini,OpenAI
            g4,2026-10-07T10:00:00Z,"1,5",1,1,openai/gpt-5-mini,OpenAI
        """.trimIndent()

        /**
         * The JSON in the Usage field doubles its quotes, as CSV requires inside a quoted field.
         */
        val USAGE = """
            Billing Item ID,Event Time,Product,Usage Type,Pricing Currency,Pricing Contracted,Model,Usage
            b1,2026-10-08T09:00:00Z,Cursor,included,USD,$0.40,claude-sonnet,"{""inputTokens"":100}"
            b2,2026-10-08T09:00:00Z,Other,included,USD,1,claude-sonnet,"{}"
        """.trimIndent()
    }
}
