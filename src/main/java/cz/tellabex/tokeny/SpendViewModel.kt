/*
 * Connects a SpendModel to the Android UI: each action changes the model and then copies its state
 * into a StateFlow that observers collect. A JSON ledger file in app storage is loaded once at
 * construction. It is rewritten when a preview is confirmed and deleted when the ledger is
 * cleared. Demo loads and CSV imports run in coroutines, carrying a generation or token taken
 * before the work starts and handed back with the result. Observers see a change only after
 * publish runs.
 */
package cz.tellabex.tokeny

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.tellabex.tokeny.core.CsvRead
import cz.tellabex.tokeny.core.Currency
import cz.tellabex.tokeny.core.DemoVariant
import cz.tellabex.tokeny.core.Destination
import cz.tellabex.tokeny.core.ImportFileError
import cz.tellabex.tokeny.core.LedgerFile
import cz.tellabex.tokeny.core.LedgerLoad
import cz.tellabex.tokeny.core.SpendModel
import cz.tellabex.tokeny.core.SpendState
import cz.tellabex.tokeny.core.readCsv
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SpendViewModel(app: Application) : AndroidViewModel(app) {
    private val model = SpendModel()

    private val ledgerFile = LedgerFile(File(app.filesDir, "local-ledger.json"))

    /**
     * Seeded with the model's initial state; after this the flow changes only when publish copies
     * model.state again.
     */
    private val states = MutableStateFlow(model.state)

    val state: StateFlow<SpendState> = states.asStateFlow()

    init {
        // Missing keeps the model's default ledger, while Unreadable is recorded on the model
        // instead of raising an error.
        when (val load = ledgerFile.load()) {
            is LedgerLoad.Ready -> model.replaceLedger(load.rows)
            LedgerLoad.Unreadable -> model.markLedgerUnreadable()
            LedgerLoad.Missing -> Unit
        }
        publish()
    }

    fun openAuthGap() = update { it.openAuthGap() }
    fun closeAuthGap() = update { it.closeAuthGap() }
    fun closeSample() = update { it.closeSample() }
    fun select(destination: Destination) = update { it.select(destination) }
    fun setCurrency(currency: Currency) = update { it.setCurrency(currency) }
    fun setOffline(offline: Boolean) = update { it.setOffline(offline) }
    fun showLocal(nowMillis: Long = System.currentTimeMillis()) = update { it.showLocal(nowMillis) }
    fun discardPreview() = update { it.discardPreview() }
    fun cancelRead() = update { it.cancelRead() }
    fun leaveLocal() = update { it.leaveLocal() }
    fun askClear() = update { it.askClear() }
    fun cancelClear() = update { it.cancelClear() }

    fun confirmPreview(nowMillis: Long = System.currentTimeMillis()) {
        // On null, returns without touching the file or publishing.
        val rows = model.confirmPreview(nowMillis) ?: return
        ledgerFile.save(rows)
        publish()
    }

    fun clearLedger() {
        model.clearLedger()
        // The model is cleared before the file is deleted, and observers see the result only after
        // both steps.
        ledgerFile.delete()
        publish()
    }

    fun requestDemo(variant: DemoVariant) {
        // The generation is captured before launching and passed to succeed or fail, so each
        // outcome is tied to the request that started it.
        val generation = model.requestDemo(variant)
        publish()
        viewModelScope.launch {
            // runCatching turns any exception from model.load on the Default dispatcher into a
            // fail call; success and failure are both applied back on viewModelScope's dispatcher.
            runCatching {
                withContext(Dispatchers.Default) { model.load(variant) }
            }.onSuccess { data ->
                model.succeed(generation, data)
                publish()
            }.onFailure {
                model.fail(generation)
                publish()
            }
        }
    }

    // Read and parse the file off the main thread, against the ledger as it was
    // when the read began.
    fun importUri(resolver: ContentResolver, uri: Uri) {
        val token = model.beginRead()
        val baseline = model.state.ledger
        publish()
        viewModelScope.launch {
            val outcome = withContext(Dispatchers.IO) {
                when (val file = readCsvBytes(resolver, uri)) {
                    // Size and read errors take the same Failed shape as a parse failure, so the
                    // single when below handles every error.
                    CsvBytesRead.TooLarge -> CsvRead.Failed(ImportFileError.TOO_LARGE)
                    CsvBytesRead.Unreadable -> CsvRead.Failed(ImportFileError.UNREADABLE)
                    is CsvBytesRead.Ok -> readCsv(file.name, file.bytes, baseline)
                }
            }
            when (outcome) {
                is CsvRead.Ok -> model.previewRead(token, outcome.preview)
                is CsvRead.Failed -> model.failRead(token, outcome.error)
            }
            publish()
        }
    }

    /**
     * Each one-line action above follows this pattern: mutate the model, then publish.
     */
    private fun update(block: (SpendModel) -> Unit) {
        block(model)
        publish()
    }

    private fun publish() {
        // StateFlow does not emit when the new value equals the current one.
        states.value = model.state
    }
}
