/*
 * Renders the spend overview, the provider and model breakdown, and the budget and forecast
 * screens from one UsageSummary, with amounts formatted in the chosen currency. Each public screen
 * reads the USD-to-CZK rate from the summary once and passes it down, so every formatMoney call on
 * a screen converts with the same rate. Layout switches between stacked cards and a two-column Row
 * based on PaneLayout. The private cards, share lists and notes at the bottom are building blocks
 * these screens use, and uiLocale supplies the number-formatting locale to them.
 */
package cz.tellabex.tokeny.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cz.tellabex.tokeny.R
import cz.tellabex.tokeny.core.BudgetLevel
import cz.tellabex.tokeny.core.Currency
import cz.tellabex.tokeny.core.DemoVariant
import cz.tellabex.tokeny.core.NamedSpend
import cz.tellabex.tokeny.core.PaneLayout
import cz.tellabex.tokeny.core.UsageSummary
import cz.tellabex.tokeny.core.BudgetProgress
import cz.tellabex.tokeny.core.budgetProgress
import cz.tellabex.tokeny.core.displayDay
import cz.tellabex.tokeny.core.formatCount
import cz.tellabex.tokeny.core.formatMoney
import cz.tellabex.tokeny.core.formatPercent
import cz.tellabex.tokeny.core.rankShares
import java.util.Locale

/**
 * Shows headline metrics, the previous month, the daily chart and footnotes, or only an
 * empty-state card plus footnotes when the summary reports no spend.
 */
@Composable
fun OverviewScreen(
    summary: UsageSummary,
    currency: Currency,
    layout: PaneLayout,
) {
    // A missing usdCzk makes rate null, and that null goes unchanged into every formatMoney call
    // below.
    val rate = summary.usdCzk?.rate
    if (summary.isEmptySpend) {
        InfoCard(
            title = stringResource(R.string.empty_title),
            body = stringResource(R.string.empty_body),
        )
        // Footnotes are still drawn in the empty state, so time zone, rate and generation time
        // stay visible. The return then skips the plan chip, the metrics and the chart.
        MetaNotes(summary)
        return
    }
    PlanChip(summary)

    // Only COMPACT stacks the four cards. Any other layout, not just EXPANDED, gets two columns
    // here, unlike the breakdown and budget screens, which split only on EXPANDED.
    if (layout == PaneLayout.COMPACT) {
        MetricCard(stringResource(R.string.label_today), formatMoney(summary.today.costUsd, currency, rate))
        MetricCard(
            stringResource(R.string.label_month, summary.month.key.orEmpty()),
            formatMoney(summary.month.costUsd, currency, rate),
        )
        MetricCard(stringResource(R.string.label_tokens), formatCount(summary.month.tokens, uiLocale()))
        MetricCard(stringResource(R.string.label_requests), formatCount(summary.month.requests, uiLocale()))
    } else {
        // Both columns get weight 1f, so they share the width equally. Each column holds two
        // cards: today and tokens on the left, month and requests on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                MetricCard(stringResource(R.string.label_today), formatMoney(summary.today.costUsd, currency, rate))
                MetricCard(stringResource(R.string.label_tokens), formatCount(summary.month.tokens, uiLocale()))
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                MetricCard(
                    stringResource(R.string.label_month, summary.month.key.orEmpty()),
                    formatMoney(summary.month.costUsd, currency, rate),
                )
                MetricCard(stringResource(R.string.label_requests), formatCount(summary.month.requests, uiLocale()))
            }
        }
    }

    // The previous-month line appears only when previousMonth is non-null. A null key is inserted
    // as an empty string rather than hiding the line.
    summary.previousMonth?.let { previous ->
        Text(
            stringResource(R.string.label_previous, previous.key.orEmpty(), formatMoney(previous.costUsd, currency, rate)),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
    SpendChart(summary.daily, currency, rate, true)
    MetaNotes(summary)
}

/**
 * Lists spend per provider and per top model, each as shares of the current month's cost.
 */
@Composable
fun BreakdownScreen(summary: UsageSummary, currency: Currency, layout: PaneLayout) {
    // The empty card is shown only when both lists are empty. If only one list is empty, its
    // ShareList shows its own empty message instead.
    if (summary.providers.isEmpty() && summary.topModels.isEmpty()) {
        InfoCard(
            title = stringResource(R.string.empty_breakdown_title),
            body = stringResource(R.string.empty_breakdown_body),
        )
        return
    }
    val rate = summary.usdCzk?.rate
    // Only EXPANDED places the two lists side by side at equal width. COMPACT and any other layout
    // stack providers above models.
    if (layout == PaneLayout.EXPANDED) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                ShareList(
                    title = stringResource(R.string.label_providers),
                    items = summary.providers,
                    monthlyUsd = summary.month.costUsd,
                    currency = currency,
                    rate = rate,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                ShareList(
                    title = stringResource(R.string.label_models),
                    items = summary.topModels,
                    monthlyUsd = summary.month.costUsd,
                    currency = currency,
                    rate = rate,
                )
            }
        }
    } else {
        ShareList(
            title = stringResource(R.string.label_providers),
            items = summary.providers,
            monthlyUsd = summary.month.costUsd,
            currency = currency,
            rate = rate,
        )
        ShareList(
            title = stringResource(R.string.label_models),
            items = summary.topModels,
            monthlyUsd = summary.month.costUsd,
            currency = currency,
            rate = rate,
        )
    }
}

/**
 * Shows the budget and forecast cards, or a missing-budget message when budgetProgress yields null
 * for this month's cost and budget.
 */
@Composable
fun BudgetScreen(summary: UsageSummary, variant: DemoVariant, currency: Currency, layout: PaneLayout) {
    val rate = summary.usdCzk?.rate
    val progress = budgetProgress(summary.month.costUsd, summary.budget)
    // The body text of the missing-budget card depends only on whether the variant is FREE. Within
    // this branch, the forecast-missing note appears only when forecastMonthUsd is also null, and
    // the forecast card itself is never drawn.
    if (progress == null) {
        val body =
            if (variant == DemoVariant.FREE) stringResource(R.string.budget_missing_free)
            else stringResource(R.string.budget_missing_empty)
        InfoCard(
            title = stringResource(R.string.budget_missing_title),
            body = body,
        )
        if (summary.forecastMonthUsd == null) {
            Text(stringResource(R.string.forecast_missing), style = MaterialTheme.typography.bodyLarge)
        }
        return
    }

    if (layout == PaneLayout.EXPANDED) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                BudgetCard(summary, progress, currency, rate)
            }
            Column(modifier = Modifier.weight(1f)) {
                ForecastCard(summary, currency, rate)
            }
        }
    } else {
        BudgetCard(summary, progress, currency, rate)
        ForecastCard(summary, currency, rate)
    }
}

/**
 * Draws spent versus budget, a colored progress bar, the level text, threshold, remaining amount,
 * alert state and the previous month. All values come from the precomputed BudgetProgress.
 */
@Composable
private fun BudgetCard(
    summary: UsageSummary,
    progress: BudgetProgress,
    currency: Currency,
    rate: Double?,
) {
    val locale = uiLocale()
    // The when covers every BudgetLevel without an else branch, so adding a level to the enum
    // makes this fail to compile until the new level is handled here.
    val levelText = when (progress.level) {
        BudgetLevel.UNDER -> stringResource(R.string.budget_under)
        BudgetLevel.THRESHOLD -> stringResource(R.string.budget_threshold)
        BudgetLevel.OVER -> stringResource(R.string.budget_over)
        BudgetLevel.UNSET -> stringResource(R.string.budget_unset)
    }
    // OVER maps to the error color and THRESHOLD to tertiary. UNDER and UNSET fall through to
    // primary, though UNSET never shows the bar.
    val color = when (progress.level) {
        BudgetLevel.OVER -> MaterialTheme.colorScheme.error
        BudgetLevel.THRESHOLD -> MaterialTheme.colorScheme.tertiary
        else -> MaterialTheme.colorScheme.primary
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle(stringResource(R.string.label_budget))
            Text(
                stringResource(
                    R.string.spent_of_budget,
                    formatMoney(progress.spentUsd, currency, rate),
                    formatMoney(progress.monthlyUsd, currency, rate),
                    formatPercent(progress.percent, locale),
                ),
                style = MaterialTheme.typography.bodyLarge,
            )
            // With an UNSET level the bar is omitted, but the spent/budget/percent text above is
            // still shown.
            if (progress.level != BudgetLevel.UNSET) {
                // The bar converts percent to a 0..1 fraction and clamps it. For example, 130%
                // gives 1.3, so the bar is drawn full while the text still reads 130%, and a
                // negative percent draws an empty bar.
                LinearProgressIndicator(
                    progress = { (progress.percent / 100.0).toFloat().coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    color = color,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
            Text(levelText, style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(R.string.label_threshold, formatPercent(progress.thresholdPercent, locale)),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                stringResource(R.string.remaining, formatMoney(progress.remainingUsd, currency, rate)),
                style = MaterialTheme.typography.bodyLarge,
            )
            SectionTitle(stringResource(R.string.label_alerts))
            Text(
                if (progress.alertsEnabled) stringResource(R.string.alerts_on) else stringResource(R.string.alerts_off),
                style = MaterialTheme.typography.bodyLarge,
            )
            summary.previousMonth?.let { previous ->
                Text(
                    stringResource(
                        R.string.label_previous,
                        previous.key.orEmpty(),
                        formatMoney(previous.costUsd, currency, rate),
                    ),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/**
 * Shows the projected month total and, when forecast details exist, their range, confidence,
 * method, observed days and a budget-crossing warning.
 */
@Composable
private fun ForecastCard(summary: UsageSummary, currency: Currency, rate: Double?) {
    // forecast and forecastMonthUsd are checked separately, so the total can be missing while the
    // details are shown, or the other way round.
    val forecast = summary.forecast
    val forecastUsd = summary.forecastMonthUsd
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle(stringResource(R.string.label_forecast))
            if (forecastUsd == null) {
                Text(stringResource(R.string.forecast_missing), style = MaterialTheme.typography.bodyLarge)
            } else {
                Text(formatMoney(forecastUsd, currency, rate), style = MaterialTheme.typography.headlineMedium)
            }
            if (forecast != null) {
                val lowUsd = forecast.lowUsd
                val highUsd = forecast.highUsd
                // The range line needs both bounds. If either is null, the line is skipped rather
                // than shown half empty.
                if (lowUsd != null && highUsd != null) {
                    Text(
                        stringResource(
                            R.string.label_range,
                            formatMoney(lowUsd, currency, rate),
                            formatMoney(highUsd, currency, rate),
                        ),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                Text(
                    stringResource(R.string.label_confidence, confidenceText(forecast.confidence)),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    stringResource(R.string.label_method, methodText(forecast.method)),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    stringResource(R.string.label_days_observed, forecast.daysObserved),
                    style = MaterialTheme.typography.bodyLarge,
                )
                val budget = summary.budget
                // The warning compares only the high bound with a positive budget. For example, a
                // high of 42 against a budget of 40 shows it, while a budget of 0 or a null high
                // never does.
                if (
                    highUsd != null &&
                    budget != null &&
                    budget.monthlyUsd > 0 &&
                    highUsd > budget.monthlyUsd
                ) {
                    Text(stringResource(R.string.forecast_crosses), style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
    }
}

/**
 * Draws a titled list of named spends. Each row gets its money value, a bar fraction and a percent
 * label from the rows rankShares returns.
 */
@Composable
private fun ShareList(
    title: String,
    items: List<NamedSpend>,
    monthlyUsd: Double,
    currency: Currency,
    rate: Double?,
) {
    val locale = uiLocale()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle(title)
        // An empty list shows the chart_empty text under the title instead of any rows.
        if (items.isEmpty()) {
            Text(stringResource(R.string.chart_empty), style = MaterialTheme.typography.bodyLarge)
        } else {
            // rankShares takes the items and the month total. Each row's fraction becomes the bar
            // fill as a Float and, times 100, the percent label. For example, a fraction of 0.25
            // shows as 25%.
            rankShares(items, monthlyUsd).forEach { row ->
                ShareRow(
                    name = row.name,
                    value = formatMoney(row.costUsd, currency, rate),
                    fraction = row.fraction.toFloat(),
                    share = formatPercent(row.fraction * 100.0, locale),
                )
            }
        }
    }
}

/**
 * Any plan other than PRO, including future enum values, shows the free-plan text.
 */
@Composable
private fun PlanChip(summary: UsageSummary) {
    val text =
        if (summary.plan == UsageSummary.Plan.PRO) stringResource(R.string.sample_plan_pro)
        else stringResource(R.string.sample_plan_free)
    // A 999.dp corner radius is far larger than the chip's height, so the chip is drawn with fully
    // rounded ends whatever its size.
    Surface(
        color = MaterialTheme.colorScheme.primaryContainer,
        shape = RoundedCornerShape(999.dp),
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

/**
 * Footnotes: time zone, exchange rate or a fallback note, last activity, and generation time.
 */
@Composable
private fun MetaNotes(summary: UsageSummary) {
    val rate = summary.usdCzk
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            stringResource(R.string.tz_note, summary.timeZone),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The rate note appears only for a positive rate. For that note, formatMoney formats one
        // US dollar in CZK at that rate. A null or non-positive rate shows the fallback text
        // instead.
        if (rate != null && rate.rate > 0) {
            Text(
                stringResource(
                    R.string.rate_note,
                    formatMoney(1.0, Currency.CZK, rate.rate),
                    rate.date ?: displayDay(summary.generatedAt),
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Text(stringResource(R.string.rate_fallback), style = MaterialTheme.typography.bodyMedium)
        }
        val lastActivity = summary.lastActivityAt
        // A null, empty or whitespace-only lastActivityAt shows the no-activity text, so
        // displayDay is only called with a non-blank value.
        Text(
            if (lastActivity.isNullOrBlank()) stringResource(R.string.no_activity)
            else stringResource(R.string.last_activity, displayDay(lastActivity)),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            stringResource(R.string.generated, displayDay(summary.generatedAt)),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Maps the four known confidence codes to localized text. Any other code is passed into the
 * unknown-confidence string, so unexpected values stay visible instead of being dropped.
 */
@Composable
private fun confidenceText(value: String): String = when (value) {
    "medium" -> stringResource(R.string.confidence_medium)
    "low" -> stringResource(R.string.confidence_low)
    "high" -> stringResource(R.string.confidence_high)
    "none" -> stringResource(R.string.confidence_none)
    else -> stringResource(R.string.confidence_unknown, value)
}

/**
 * Only weighted_run_rate is localized. Any other method code is shown exactly as received.
 */
@Composable
private fun methodText(value: String): String =
    if (value == "weighted_run_rate") stringResource(R.string.method_weighted) else value

/**
 * Reads the first locale of the current configuration during composition, so a change to the
 * configuration's locale list recomposes callers with the new locale.
 */
@Composable
private fun uiLocale(): Locale = LocalConfiguration.current.locales[0]
