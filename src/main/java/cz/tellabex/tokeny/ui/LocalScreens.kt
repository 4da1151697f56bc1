/*
 * Composable screens for importing a local CSV file and for summarising the stored local spend
 * ledger. They hold no state of their own: each renders immutable inputs and hands user actions
 * back through the callbacks the caller supplies. The import screens cover reading a file,
 * reporting an ImportFileError, and previewing an ImportPreview that can then be saved or
 * discarded. LocalOverview, LocalBreakdown and LocalBudgetNotice each render part of one
 * LocalPicture, with every amount formatted as USD. Private helpers map enum values to string
 * resources and turn NamedSpend lists into ranked share rows.
 */
package cz.tellabex.tokeny.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cz.tellabex.tokeny.R
import cz.tellabex.tokeny.core.CsvFormat
import cz.tellabex.tokeny.core.CsvLimits
import cz.tellabex.tokeny.core.Currency
import cz.tellabex.tokeny.core.ImportFileError
import cz.tellabex.tokeny.core.ImportPreview
import cz.tellabex.tokeny.core.LocalPicture
import cz.tellabex.tokeny.core.NamedSpend
import cz.tellabex.tokeny.core.PaneLayout
import cz.tellabex.tokeny.core.SkipReason
import cz.tellabex.tokeny.core.formatMoney
import cz.tellabex.tokeny.core.formatPercent
import cz.tellabex.tokeny.core.rankShares
import cz.tellabex.tokeny.core.shortModelName
import java.util.Locale

/**
 * A full-width rounded surface tinted with the theme's primary container colour; setting
 * contentColor to onPrimaryContainer means any children inherit a foreground colour readable on
 * that tint.
 */
@Composable
internal fun ImportBanner() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    ) {
        // Marked as a heading so screen readers announce the banner as one and users can jump to it
        // with heading navigation.
        Text(
            text = stringResource(R.string.import_banner),
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .semantics { heading() },
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Takes no parameters, so it can only say that reading is under way, never how far it has got.
 */
@Composable
internal fun ReadingImportScreen() {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Called without a progress value, so the indicator is the indeterminate, continuously
        // spinning kind.
        CircularProgressIndicator()
        // Heading semantics let accessibility services jump straight to the title; every screen
        // title below uses the same pattern.
        Text(
            stringResource(R.string.reading_title),
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            stringResource(R.string.reading_body),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Reports an import that failed at the file level. The title reuses the preview title resource,
 * and the body comes from importErrorText, so each ImportFileError value gets its own message.
 */
@Composable
internal fun ImportProblemScreen(error: ImportFileError, onClose: () -> Unit) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            stringResource(R.string.preview_title),
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(importErrorText(error), style = MaterialTheme.typography.bodyLarge)
        // heightIn(min = 48.dp) keeps the touch target at least 48dp tall; every full-width button
        // in these screens uses the same modifier.
        Button(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            BackLabel()
        }
    }
}

/**
 * Summarises what saving the parsed file would do before anything is stored. onSave is reachable
 * only when preview.canSave is true, while onDiscard is always offered.
 */
@Composable
internal fun ImportPreviewScreen(
    preview: ImportPreview,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
) {
    // minOfOrNull and maxOfOrNull return null for an empty row list instead of throwing, and that
    // null is what suppresses the date span line further down.
    val firstDay = preview.rows.minOfOrNull { it.pragueDay }
    val lastDay = preview.rows.maxOfOrNull { it.pragueDay }
    // Total billed amount over every parsed row; an empty list sums to 0.0.
    val billed = preview.rows.sumOf { it.costUsd }

    // Scrollable because one diagnostic line is added per skip reason and per optional warning, so
    // the content can outgrow the screen.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            stringResource(R.string.preview_title),
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(preview.fileName, style = MaterialTheme.typography.titleMedium)
        Text(
            if (preview.format == CsvFormat.OPENROUTER) {
                stringResource(R.string.preview_format_openrouter)
            } else {
                stringResource(R.string.preview_format_usage)
            },
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(stringResource(R.string.preview_intro), style = MaterialTheme.typography.bodyLarge)
        // The format arguments are positional and must stay in the order preview_counts expects:
        // accepted rows, data rows, then rows to insert, to overwrite and already stored.
        Text(
            stringResource(
                R.string.preview_counts,
                preview.diagnostics.accepted,
                preview.diagnostics.dataRows,
                preview.merge.toInsert,
                preview.merge.toOverwrite,
                preview.merge.alreadyStored,
            ),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Appears only when the file repeated rows, so a file without duplicates shows no line for
        // them.
        if (preview.diagnostics.duplicatesInFile > 0) {
            Text(
                stringResource(R.string.preview_dupes, preview.diagnostics.duplicatesInFile),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // shown only for reasons that actually occurred, so a clean file stays quiet
        for ((reason, count) in preview.diagnostics.skipped) {
            if (count <= 0) continue
            val text = stringResource(R.string.preview_skip, skipLabel(reason), count)
            Text(text, style = MaterialTheme.typography.bodyLarge)
        }
        if (preview.diagnostics.partialNumbers > 0) {
            Text(
                stringResource(R.string.preview_partial, preview.diagnostics.partialNumbers),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Both values are null together exactly when there are no rows; checking both also lets
        // the compiler smart-cast them for the format call.
        if (firstDay != null && lastDay != null) {
            Text(
                stringResource(R.string.preview_span, firstDay, lastDay, formatMoney(billed, Currency.USD, null)),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        Text(stringResource(R.string.preview_usd_only), style = MaterialTheme.typography.bodyLarge)
        Text(stringResource(R.string.preview_no_pro), style = MaterialTheme.typography.bodyLarge)
        // Independent of canSave, so this warning can appear next to either the save button or the
        // no-save note.
        if (preview.merge.exceedsStoreLimit) {
            Text(
                stringResource(R.string.preview_too_many, CsvLimits.MAX_STORED_ROWS),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // canSave decides between this explanatory note and the save button below, so exactly one
        // of the two renders.
        if (!preview.canSave) {
            Text(stringResource(R.string.preview_none), style = MaterialTheme.typography.bodyLarge)
        }
        if (preview.canSave) {
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                ConfirmSaveLabel()
            }
        }
        // Always rendered, so the user can leave the preview whether or not saving is possible.
        OutlinedButton(
            onClick = onDiscard,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            DiscardImportLabel()
        }
    }
}

/**
 * Emits its lines straight into the caller's layout with no container of its own, so spacing and
 * scrolling come from the parent. Missing first or last days fall back to a dash.
 */
@Composable
internal fun LocalOverview(picture: LocalPicture, layout: PaneLayout) {
    Text(
        stringResource(
            R.string.local_span,
            picture.firstDay ?: "—",
            picture.lastDay ?: "—",
        ),
        style = MaterialTheme.typography.bodyLarge,
    )
    // joinToString separates sources with ", "; an empty list yields an empty string, which
    // ifBlank swaps for a dash.
    Text(
        stringResource(
            R.string.local_sources,
            picture.sources.joinToString().ifBlank { "—" },
        ),
        style = MaterialTheme.typography.bodyLarge,
    )
    MetricCard(stringResource(R.string.local_all), formatMoney(picture.allCostUsd, Currency.USD, null))
    // The note appears only on an exact 0.0 comparison, so any nonzero amount, however small,
    // hides it.
    MetricCard(
        stringResource(R.string.local_today, picture.pragueToday),
        formatMoney(picture.todayCostUsd, Currency.USD, null),
        if (picture.todayCostUsd == 0.0) stringResource(R.string.local_no_today) else null,
    )
    // The focus-month card is skipped entirely when picture.focusMonth is null.
    picture.focusMonth?.let { month ->
        MetricCard(
            stringResource(R.string.local_focus, month),
            formatMoney(picture.focusMonthCostUsd, Currency.USD, null),
        )
    }
    // The line is keyed on the previous month's cost, not its name; if previousMonth is null,
    // orEmpty leaves the label blank but the amount still shows.
    picture.previousMonthCostUsd?.let { prior ->
        Text(
            stringResource(
                R.string.local_previous,
                picture.previousMonth.orEmpty(),
                formatMoney(prior, Currency.USD, null),
            ),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
    SpendChart(picture.daily, Currency.USD, null, false)
    Text(stringResource(R.string.local_usd_only), style = MaterialTheme.typography.bodyMedium)
    // The expanded layout adds a title naming the focus month after the chart, with a dash when
    // there is none.
    if (layout == PaneLayout.EXPANDED) {
        Text(
            stringResource(R.string.local_focus, picture.focusMonth ?: "—"),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
internal fun LocalBreakdown(picture: LocalPicture, layout: PaneLayout) {
    // Fractions are computed against the focus month's cost, not the all-time total, so both
    // provider and model shares describe that month.
    val total = picture.focusMonthCostUsd
    // In the expanded layout, two equal-weight columns split the row width left over after the
    // 16dp gap; otherwise the two blocks stack vertically.
    if (layout == PaneLayout.EXPANDED) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Modifier.weight comes from RowScope, which is why each column sits directly inside
            // the Row.
            Column(modifier = Modifier.weight(1f)) {
                ShareBlock(stringResource(R.string.local_providers), picture.providers, total)
            }
            Column(modifier = Modifier.weight(1f)) {
                ShareBlock(
                    stringResource(R.string.local_models),
                    picture.models.map { it.copy(name = shortModelName(it.name)) },
                    total,
                )
            }
        }
    } else {
        // Model names are shortened through copy, which builds new NamedSpend values and leaves
        // picture.models unchanged.
        ShareBlock(stringResource(R.string.local_providers), picture.providers, total)
        ShareBlock(
            stringResource(R.string.local_models),
            picture.models.map { it.copy(name = shortModelName(it.name)) },
            total,
        )
    }

    // the billing section shows only when the picture carries a billing split
    picture.billing?.let { billing ->
        SectionTitle(stringResource(R.string.local_billing_title))
        Text(
            stringResource(
                R.string.local_billing_body,
                formatMoney(billing.includedCostUsd, Currency.USD, null),
                billing.includedCalls,
                formatMoney(billing.onDemandCostUsd, Currency.USD, null),
                billing.onDemandCalls,
                formatMoney(billing.creditsCostUsd, Currency.USD, null),
                billing.creditsCalls,
            ),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * The budget explanation card always shows; the focus-month card follows only when a focus month
 * exists, formatted the same way as in LocalOverview.
 */
@Composable
internal fun LocalBudgetNotice(picture: LocalPicture) {
    InfoCard(
        stringResource(R.string.local_budget_title),
        stringResource(R.string.local_budget_body),
    )
    picture.focusMonth?.let { month ->
        MetricCard(
            stringResource(R.string.local_focus, month),
            formatMoney(picture.focusMonthCostUsd, Currency.USD, null),
        )
    }
}

/**
 * Confirmation before deleting stored data: delete is the filled primary Button, and cancel is a
 * lower-emphasis outlined button.
 */
@Composable
internal fun ConfirmClearScreen(onDelete: () -> Unit, onCancel: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            stringResource(R.string.clear_title),
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(stringResource(R.string.clear_body), style = MaterialTheme.typography.bodyLarge)
        Button(
            onClick = onDelete,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            ConfirmDeleteLabel()
        }
        OutlinedButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            CancelLabel()
        }
    }
}

/** Shown when the stored ledger can't be read; deleting it is the primary action. */
@Composable
internal fun UnreadableLedgerScreen(onDelete: () -> Unit, onClose: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            stringResource(R.string.unreadable_title),
            modifier = Modifier.semantics { heading() },
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(stringResource(R.string.unreadable_body), style = MaterialTheme.typography.bodyLarge)
        Button(
            onClick = onDelete,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            ConfirmDeleteLabel()
        }
        // Close uses a TextButton, the lowest emphasis, so delete stays the dominant action.
        TextButton(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            BackLabel()
        }
    }
}

/**
 * Renders a titled list of ranked spend shares, or a placeholder line when there is nothing to
 * rank.
 */
@Composable
private fun ShareBlock(title: String, items: List<NamedSpend>, total: Double) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle(title)
        // With an empty list, rankShares is never called and only the placeholder text appears.
        if (items.isEmpty()) {
            Text(stringResource(R.string.local_empty_rows), style = MaterialTheme.typography.bodyLarge)
        } else {
            // Each ranked row's fraction feeds both the bar value, as a Float, and the percent
            // label after multiplying by 100 and formatting in Locale.US; for example, 0.25
            // becomes 0.25f and formatPercent(25.0, Locale.US). Blank names are replaced with a
            // placeholder label.
            rankShares(items, total).forEach { row ->
                ShareRow(
                    row.name.ifBlank { stringResource(R.string.local_blank_name) },
                    formatMoney(row.costUsd, Currency.USD, null),
                    row.fraction.toFloat(),
                    formatPercent(row.fraction * 100.0, Locale.US),
                )
            }
        }
    }
}

/**
 * A when expression over an enum must be exhaustive, so adding a SkipReason constant stops
 * compilation until it is mapped here. The function is composable because stringResource reads
 * resources from the composition.
 */
@Composable
private fun skipLabel(reason: SkipReason): String = stringResource(
    when (reason) {
        SkipReason.MISSING_ID -> R.string.skip_missing_id
        SkipReason.ID_TOO_LONG -> R.string.skip_id_too_long
        SkipReason.MISSING_DATE -> R.string.skip_missing_date
        SkipReason.BAD_TIME -> R.string.skip_bad_time
        SkipReason.UNKNOWN_PRODUCT -> R.string.skip_unknown_product
        SkipReason.CURRENCY -> R.string.skip_currency
        SkipReason.AMBIGUOUS_DECIMAL -> R.string.skip_ambiguous_decimal
        SkipReason.FIELD_TOO_LONG -> R.string.skip_field_too_long
    },
)

/**
 * Exhaustive over ImportFileError in the same way, so every file-level error always resolves to a
 * message resource.
 */
@Composable
private fun importErrorText(error: ImportFileError): String = stringResource(
    when (error) {
        ImportFileError.EMPTY -> R.string.error_empty
        ImportFileError.TOO_LARGE -> R.string.error_too_large
        ImportFileError.TOO_MANY_ROWS -> R.string.error_too_many
        ImportFileError.MALFORMED -> R.string.error_malformed
        ImportFileError.UNRECOGNIZED -> R.string.error_unrecognized
        ImportFileError.NOT_UTF8 -> R.string.error_not_utf8
        ImportFileError.UNREADABLE -> R.string.error_unreadable_file
    },
)

// Button content labels
@Composable
private fun RowScope.BackLabel() {
    // The RowScope receiver means these labels can only be called inside RowScope content, such as
    // a Button's content slot.
    Text(stringResource(R.string.action_back))
}

@Composable
private fun RowScope.ConfirmSaveLabel() {
    Text(stringResource(R.string.action_confirm_save))
}

@Composable
private fun RowScope.DiscardImportLabel() {
    Text(stringResource(R.string.action_discard_import))
}

@Composable
private fun RowScope.ConfirmDeleteLabel() {
    Text(stringResource(R.string.action_confirm_delete))
}

@Composable
private fun RowScope.CancelLabel() {
    Text(stringResource(R.string.action_cancel))
}
