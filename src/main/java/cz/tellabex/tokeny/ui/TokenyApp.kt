/*
 * Builds the whole Compose UI from one SpendViewModel: its state flow is collected here, the phase
 * inside it picks a screen in PhaseContent, and user actions go back to the view model as method
 * references, so no screen keeps its own copy of the app state. The window width is turned into a
 * PaneLayout that each shell uses to choose between a side rail and a bottom bar. OfflineBinding
 * runs alongside the screens and feeds network reachability into the same state, and the sample
 * screens read it back through the offline flag. The document picker is registered once here and
 * handed down as a plain callback.
 */
package cz.tellabex.tokeny.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.tellabex.tokeny.R
import cz.tellabex.tokeny.SpendViewModel
import cz.tellabex.tokeny.core.Currency
import cz.tellabex.tokeny.core.DemoVariant
import cz.tellabex.tokeny.core.Destination
import cz.tellabex.tokeny.core.LocalPicture
import cz.tellabex.tokeny.core.PaneLayout
import cz.tellabex.tokeny.core.Phase
import cz.tellabex.tokeny.core.SpendState
import cz.tellabex.tokeny.core.paneLayoutForWidthDp
import kotlin.math.roundToInt

/**
 * Root of the app: a switch over the current [SpendState] owned by [SpendViewModel].
 */
@Composable
fun TokenyApp(model: SpendViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below its active state, and every new state value
    // recomposes everything below that reads it.
    val state by model.state.collectAsStateWithLifecycle()

    // The picked document is handed straight to the view model; a null uri is a
    // cancelled picker and does nothing.
    val context = LocalContext.current
    // The launcher has to be created during composition and is remembered across recompositions.
    // The content resolver comes from the composition's context, so the view model only ever gets
    // a resolver and a uri.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) model.importUri(context.contentResolver, uri)
        }

    // Keeps the view model's offline flag in sync with the default network.
    OfflineBinding(model)

    // The layout is chosen from the window width in dp, not the device type.
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    // containerSize is in pixels, and toDp divides it by the density. For example, 1080 px at
    // density 2.625 gives about 411.4 dp, which rounds to 411 before the layout is chosen.
    val containerWidthDp =
        with(density) { windowInfo.containerSize.width.toDp() }.value.roundToInt()
    val layout = paneLayoutForWidthDp(containerWidthDp)

    // Back steps out of whatever sits above the signed-out screen.
    BackHandler(enabled = state.phase !is Phase.SignedOut) {
        // Each branch undoes the step that led into the current phase. The SignedOut branch never
        // runs, because the handler is disabled in that phase; it only keeps the when complete.
        when (state.phase) {
            Phase.AuthGap -> model.closeAuthGap()
            is Phase.Loading, is Phase.Ready, is Phase.Failed -> model.closeSample()
            Phase.ReadingImport -> model.cancelRead()
            is Phase.Previewing, is Phase.ImportFailed -> model.discardPreview()
            Phase.ConfirmClear -> model.cancelClear()
            is Phase.Local, Phase.LedgerUnreadable -> model.leaveLocal()
            Phase.SignedOut -> Unit
        }
    }

    // safeDrawingPadding keeps content clear of system bars and cutouts, and the fixed padding is
    // added inside those insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // weight(1f) gives the box all of the column's height, so the shells below receive a
        // bounded height and can size their own scrolling areas.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            PhaseContent(
                state = state,
                layout = layout,
                model = model,
                // The accept types are only hints for the picker, not validation.
                onImport = {
                    picker.launch(
                        arrayOf(
                            "text/csv",
                            "text/comma-separated-values",
                            "text/plain",
                            "application/csv",
                            "application/vnd.ms-excel"
                        )
                    )
                },
            )
        }
    }
}

/**
 * Renders the screen for the current [Phase].
 */
@Composable
private fun PhaseContent(
    state: SpendState,
    layout: PaneLayout,
    model: SpendViewModel,
    onImport: () -> Unit,
) {
    // Binding the phase to a local value lets the branches read fields of the smart-cast subtype,
    // such as preview, picture or variant.
    when (val phase = state.phase) {
        // hasImport lets the signed-out screen react to an existing ledger without reading its
        // contents.
        Phase.SignedOut ->
            SignedOutScreen(
                offline = state.offline,
                hasImport = state.ledger.isNotEmpty(),
                onImport = onImport,
                onOpenImport = { model.showLocal() },
                onOpenPro = { model.requestDemo(DemoVariant.PRO) },
                onOpenFree = { model.requestDemo(DemoVariant.FREE) },
                onOpenEmpty = { model.requestDemo(DemoVariant.EMPTY) },
                onWhy = model::openAuthGap,
            )

        // This screen has no actions; the only way out is back, which cancels the read.
        Phase.ReadingImport -> ReadingImportScreen()

        is Phase.ImportFailed -> ImportProblemScreen(phase.error, model::discardPreview)

        // Cancel and back both discard the preview.
        is Phase.Previewing ->
            ImportPreviewScreen(phase.preview, model::confirmPreview, model::discardPreview)

        is Phase.Local ->
            LocalShell(
                picture = phase.picture,
                destination = state.destination,
                layout = layout,
                model = model,
            )

        // Confirming wipes the ledger, and cancelling returns through cancelClear. Both callbacks
        // go straight to the view model.
        Phase.ConfirmClear -> ConfirmClearScreen(model::clearLedger, model::cancelClear)

        // The same clearLedger action is offered here, so an unreadable ledger can be removed
        // without first reaching the confirm screen.
        Phase.LedgerUnreadable -> UnreadableLedgerScreen(model::clearLedger, model::leaveLocal)

        Phase.AuthGap -> AuthGapScreen(onBack = model::closeAuthGap)

        is Phase.Loading ->
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The banner stays visible while the sample loads, so the offline flag is shown
                // even before any data exists.
                SampleBanner(state.offline)
                LoadingSampleScreen()
            }

        is Phase.Failed ->
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SampleBanner(state.offline)
                // Retry asks for the same variant the failed phase carries, so a failed FREE
                // sample is retried as FREE.
                FailedSampleScreen(onRetry = { model.requestDemo(phase.variant) }, onClose = model::closeSample)
            }

        is Phase.Ready ->
            ReadyShell(
                state = state,
                ready = phase,
                layout = layout,
                onSelect = model::select,
                onCurrency = model::setCurrency,
                onClose = model::closeSample,
            )
    }
}

/**
 * Chrome around an imported local picture: navigation, a leave action and a clear action
 * that asks for confirmation rather than acting.
 */
@Composable
private fun LocalShell(
    picture: LocalPicture,
    destination: Destination,
    layout: PaneLayout,
    model: SpendViewModel,
) {
    // The rail is shown when the layout is not COMPACT and the bar when it is, so exactly one
    // navigation control appears for any layout.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (layout != PaneLayout.COMPACT) SampleRail(destination = destination, onSelect = model::select)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ImportBanner()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Calls leaveLocal, the same action back triggers in the Local phase. The 48 dp
                // minimum height keeps the touch target usable when the label is ellipsized.
                TextButton(
                    onClick = model::leaveLocal,
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text(
                        text = stringResource(R.string.import_refresh),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // askClear removes nothing itself; it moves to the ConfirmClear phase, where
                // clearLedger or cancelClear decides.
                TextButton(
                    onClick = model::askClear,
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    Text(
                        text = stringResource(R.string.action_remove_import),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            // The weight bounds this column's height between the buttons above and the bar below,
            // which verticalScroll needs so that long content scrolls instead of pushing the bar
            // off screen.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The budget destination for an imported picture gets only a notice, and it takes
                // the picture but not the layout.
                when (destination) {
                    Destination.OVERVIEW -> LocalOverview(picture, layout)
                    Destination.BREAKDOWN -> LocalBreakdown(picture, layout)
                    Destination.BUDGET -> LocalBudgetNotice(picture)
                }
            }
            // Placed after the scrolling column, so the bar sits under the content inside the same
            // weighted column.
            if (layout == PaneLayout.COMPACT) SampleBar(destination = destination, onSelect = model::select)
        }
    }
}

/**
 * The demo sample's chrome; only reachable with a loaded [Phase.Ready].
 */
@Composable
private fun ReadyShell(
    state: SpendState,
    ready: Phase.Ready,
    layout: PaneLayout,
    onSelect: (Destination) -> Unit,
    onCurrency: (Currency) -> Unit,
    onClose: () -> Unit,
) {
    // Destination and currency come from the shared state, not from the phase, so switching
    // samples keeps both choices.
    val destination = state.destination
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The same rail-or-bar rule as LocalShell applies here.
        if (layout != PaneLayout.COMPACT) SampleRail(destination = destination, onSelect = onSelect)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SampleBanner(state.offline)
            DemoHeader(currency = state.currency, onCurrency = onCurrency, onClose = onClose)
            // The content scrolls in the remaining height instead of being clipped.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                when (destination) {
                    Destination.OVERVIEW -> OverviewScreen(ready.summary, state.currency, layout)
                    Destination.BREAKDOWN -> BreakdownScreen(ready.summary, state.currency, layout)
                    // The budget screen is the only one that also receives the variant, so it can
                    // differ between the PRO, FREE and EMPTY samples.
                    Destination.BUDGET -> BudgetScreen(ready.summary, ready.variant, state.currency, layout)
                }
            }
            if (layout == PaneLayout.COMPACT) SampleBar(destination = destination, onSelect = onSelect)
        }
    }
}

/**
 * Currency selector and close action for the demo.
 */
@Composable
private fun DemoHeader(currency: Currency, onCurrency: (Currency) -> Unit, onClose: () -> Unit) {
    // SpaceBetween with a weighted selector leaves the close button at its natural width on the
    // right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The string is read here because the semantics lambda is not a composable scope and
        // cannot call stringResource.
        val cdAmountCurrency = stringResource(R.string.cd_currency)
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .semantics { contentDescription = cdAmountCurrency },
        ) {
            // itemShape(index, count) shapes the first of two segments. Adding a currency means
            // changing every count. Selection is derived only from the currency passed in;
            // clicking reports the choice and waits for the state to come back.
            SegmentedButton(
                selected = currency == Currency.CZK,
                onClick = { onCurrency(Currency.CZK) },
                shape = SegmentedButtonDefaults.itemShape(0, 2),
            ) {
                Text(
                    stringResource(R.string.currency_czk),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The second of two segments, index 1.
            SegmentedButton(
                selected = currency == Currency.USD,
                onClick = { onCurrency(Currency.USD) },
                shape = SegmentedButtonDefaults.itemShape(1, 2),
            ) {
                Text(
                    stringResource(R.string.currency_usd),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        TextButton(onClick = onClose, modifier = Modifier.heightIn(min = 48.dp)) {
            Text(
                text = stringResource(R.string.action_close_sample),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * Bottom navigation for the compact layout.
 */
@Composable
private fun SampleBar(destination: Destination, onSelect: (Destination) -> Unit) {
    // The labels are empty because DestLabel is placed in the icon slot. Each item is selected by
    // comparing it with the current destination.
    NavigationBar {
        NavigationBarItem(
            selected = destination == Destination.OVERVIEW,
            onClick = { onSelect(Destination.OVERVIEW) },
            icon = { DestLabel(Destination.OVERVIEW) },
            label = {},
        )
        NavigationBarItem(
            selected = destination == Destination.BREAKDOWN,
            onClick = { onSelect(Destination.BREAKDOWN) },
            icon = { DestLabel(Destination.BREAKDOWN) },
            label = {},
        )
        NavigationBarItem(
            selected = destination == Destination.BUDGET,
            onClick = { onSelect(Destination.BUDGET) },
            icon = { DestLabel(Destination.BUDGET) },
            label = {},
        )
    }
}

/**
 * Side navigation for the wider layouts.
 */
@Composable
private fun SampleRail(destination: Destination, onSelect: (Destination) -> Unit) {
    // The container uses the background color, so the rail does not stand out from the page beside
    // it.
    NavigationRail(containerColor = MaterialTheme.colorScheme.background) {
        NavigationRailItem(
            selected = destination == Destination.OVERVIEW,
            onClick = { onSelect(Destination.OVERVIEW) },
            icon = { DestLabel(Destination.OVERVIEW) },
            label = {},
        )
        NavigationRailItem(
            selected = destination == Destination.BREAKDOWN,
            onClick = { onSelect(Destination.BREAKDOWN) },
            icon = { DestLabel(Destination.BREAKDOWN) },
            label = {},
        )
        NavigationRailItem(
            selected = destination == Destination.BUDGET,
            onClick = { onSelect(Destination.BUDGET) },
            icon = { DestLabel(Destination.BUDGET) },
            label = {},
        )
    }
}

/**
 * Mirrors the default network's internet reachability into the view model's offline flag
 * for as long as this is composed.
 */
@Composable
private fun OfflineBinding(model: SpendViewModel) {
    val context = LocalContext.current
    // Keyed on the model, so a different view model instance disposes the old registration and
    // runs this again.
    DisposableEffect(model) {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            // Without a connectivity manager nothing is registered.
            ?: return@DisposableEffect OfflineBindingNoOpDisposable()
        // The callback is given the model and the manager, so it can push later changes into the
        // same offline flag.
        val callback = ConnectivityCallback(model, connectivityManager)

        // Seed the current state; the callback only reports changes.
        model.setOffline(connectivityManager.isOffline())

        // Unregister on dispose only if the registration succeeded.
        val registered = runCatching {
            // runCatching turns any exception from registration into a false flag instead of a
            // crash, and then only the seeded value remains until disposal.
            connectivityManager.registerDefaultNetworkCallback(callback)
        }.isSuccess

        // The returned disposable runs when this leaves composition or the key changes.
        OfflineBindingUnregister(registered, connectivityManager, callback)
    }
}

/**
 * True when there is no active network or it lacks the internet capability.
 */
internal fun ConnectivityManager.isOffline(): Boolean {
    // With no active network the device counts as offline.
    val network = activeNetwork ?: return true
    // A network that no longer reports capabilities is also treated as offline.
    val capabilities = getNetworkCapabilities(network) ?: return true
    // A connected network without the internet capability still counts as offline.
    return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
