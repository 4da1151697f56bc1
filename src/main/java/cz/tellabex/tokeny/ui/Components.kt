/*
 * The building blocks that the screens share: cards, section titles, the daily chart, share rows,
 * the sample banner and the navigation labels.
 */
package cz.tellabex.tokeny.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cz.tellabex.tokeny.R
import cz.tellabex.tokeny.core.Currency
import cz.tellabex.tokeny.core.DailySpend
import cz.tellabex.tokeny.core.Destination
import cz.tellabex.tokeny.core.chartFacts
import cz.tellabex.tokeny.core.formatMoney
import cz.tellabex.tokeny.core.sortedDaily

/** A card with a title and one line of body text. */
@Composable
fun InfoCard(title: String, body: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle(title)
            Text(body, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/** One figure on a card: its label, its value and, when given, a note under it. */
@Composable
fun MetricCard(label: String, value: String, note: String? = null) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.headlineSmall)
            if (note != null) {
                Text(note, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.semantics { heading() },
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
}

/**
 * Daily spend as bars, oldest first, with a line naming the peak and the latest day. The sample's
 * chart and the ledger's differ only in their texts.
 */
@Composable
fun SpendChart(days: List<DailySpend>, currency: Currency, rate: Double?, sample: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle(stringResource(if (sample) R.string.label_chart else R.string.local_chart))
        val facts = chartFacts(days)
        if (facts == null) {
            Text(stringResource(R.string.chart_empty), style = MaterialTheme.typography.bodyLarge)
            return@Column
        }
        val bars = sortedDaily(days)
        val top = facts.maxUsd
        val color = MaterialTheme.colorScheme.primary
        Canvas(modifier = Modifier.fillMaxWidth().height(120.dp)) {
            val slot = size.width / bars.size
            bars.forEachIndexed { index, day ->
                val height = if (top > 0.0) (day.costUsd / top).toFloat().coerceIn(0f, 1f) * size.height else 0f
                drawRect(color, Offset(index * slot + slot * 0.15f, size.height - height), Size(slot * 0.7f, height))
            }
        }
        Text(
            pluralStringResource(
                if (sample) R.plurals.chart_summary else R.plurals.local_chart_summary,
                facts.days,
                facts.days,
                facts.maxDate,
                formatMoney(facts.maxUsd, currency, rate),
                facts.lastDate,
                formatMoney(facts.lastUsd, currency, rate),
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** One ranked share: its name, value and share, over a bar filled to [fraction]. */
@Composable
fun ShareRow(name: String, value: String, fraction: Float, share: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            Text(value, style = MaterialTheme.typography.bodyLarge)
            Text(share, style = MaterialTheme.typography.bodyLarge)
        }
        LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
    }
}

/** Marks sampled data; banner colours always come from the light palette. */
@Composable
fun SampleBanner(offline: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = SampleBanner,
        contentColor = SampleBannerInk,
    ) {
        Column {
            // Sample banner title, marked as a heading for accessibility
            Text(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp).semantics { heading() },
                text = stringResource(R.string.banner_sample),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            // Same padding as the title so the two align, but with body style and no heading
            // semantics.
            if (offline) {
                Text(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    text = stringResource(R.string.banner_offline),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** The name of a navigation destination. */
@Composable
fun DestLabel(destination: Destination) {
    Text(
        stringResource(
            when (destination) {
                Destination.OVERVIEW -> R.string.nav_overview
                Destination.BREAKDOWN -> R.string.nav_breakdown
                Destination.BUDGET -> R.string.nav_budget
            },
        ),
    )
}
