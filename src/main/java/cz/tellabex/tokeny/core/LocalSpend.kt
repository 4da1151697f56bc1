package cz.tellabex.tokeny.core

import java.io.File
import java.time.YearMonth
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private val ledgerJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * Empty input gives null first, last and month figures, zero totals, an empty day list and a null
 * billing split.
 */
fun localPicture(rows: List<StoredRow>, nowMillis: Long): LocalPicture {
    val today = PragueTime.day(nowMillis)
    val providers = rows.map { it.providerSource }.distinct().sorted()
    val first = rows.minOfOrNull { it.pragueDay }
    val last = rows.maxOfOrNull { it.pragueDay }

    // The month comes from the latest row's day, not from today, so a month with no rows yet still
    // shows the last month that has data.
    val datedMonth = last?.let(PragueTime::month)
    // "Previous" is the month directly before the latest month that holds data.
    val expectedPrev = datedMonth?.let(::previousMonth)
    val monthRows = rows.filter { PragueTime.month(it.pragueDay) == datedMonth }
    val prevRows = if (expectedPrev == null) emptyList()
                   else rows.filter { PragueTime.month(it.pragueDay) == expectedPrev }

    // Arguments are positional, so their order must match the LocalPicture constructor. The
    // previous month is reported only when it holds rows, never as a zero-spend month.
    return LocalPicture(
        rows.size,
        providers,
        first,
        last,
        rows.sumOf { it.costUsd },
        rows.sumOf { it.tokensPrompt + it.tokensCompletion + it.tokensReasoning },
        rows.sumOf { it.requestCount },
        today,
        rows.filter { it.pragueDay == today }.sumOf { it.costUsd },
        datedMonth,
        monthRows.sumOf { it.costUsd },
        monthRows.sumOf { it.tokensPrompt + it.tokensCompletion + it.tokensReasoning },
        monthRows.sumOf { it.requestCount },
        if (prevRows.isEmpty()) null else expectedPrev,
        if (prevRows.isEmpty()) null else prevRows.sumOf { it.costUsd },
        datedMonth?.let { monthDays(it, monthRows) } ?: emptyList(),
        ranked(monthRows) { it.provider.ifBlank { "" } },
        ranked(monthRows) { it.model.ifBlank { "" } },
        billingSplit(rows),
    )
}

/**
 * Bare leaf of a model id — "anthropic/claude-sonnet-4.5:nitro" → "claude-sonnet-4.5:nitro".
 * A name with no slash comes back unchanged, as does an empty one.
 */
fun shortModelName(name: String): String =
    if (name.isEmpty()) name else name.substringAfterLast('/')

/** Sums spend per name, returned costliest first; unnamed rows stay under their own label so nothing is lost. */
private fun ranked(rows: List<StoredRow>, name: (StoredRow) -> String): List<NamedSpend> =
    rows.groupBy(name)
        .mapValues { (_, r) -> r.sumOf { it.costUsd } }
        .entries.sortedByDescending { it.value }
        .map { NamedSpend(it.key, it.value) }

/** Spend grouped by day for every day of [month], empty days included. */
private fun monthDays(month: String, rows: List<StoredRow>): List<DailySpend> {
    val byDay = rows.groupBy { it.pragueDay }
    // Days with no rows get 0.0.
    return daysOfMonth(month).map { DailySpend(it, byDay[it]?.sumOf { r -> r.costUsd } ?: 0.0) }
}

/** Every calendar day of "YYYY-MM", oldest first. */
fun daysOfMonth(month: String): List<String> {
    // Expects a "YYYY-MM" prefix: a shorter string throws, and a month outside 1..12 makes
    // YearMonth.of throw.
    val year = month.substring(0, 4).toInt()
    val number = month.substring(5, 7).toInt()
    val length = YearMonth.of(year, number).lengthOfMonth()
    return (1..length).map { "%04d-%02d-%02d".format(year, number, it) }
}

/** The "YYYY-MM" Prague month before [month]; January wraps to December of the prior year. */
private fun previousMonth(month: String): String {
    val year = month.substring(0, 4).toInt()
    val number = month.substring(5, 7).toInt()
    return if (number == 1) "%04d-12".format(year - 1) else "%04d-%02d".format(year, number - 1)
}

/**
 * The billing split: spend + requests by billing type and cached/cache-write/non-cached input.
 * Only rows that carry a billing type are counted. Returns null until at least one such row exists.
 */
private fun billingSplit(rows: List<StoredRow>): BillingSplit? {
    // Rows without a billing type add nothing here, so these totals can be smaller than the
    // overall ones.
    val typed = rows.filter { it.billingType != null }
    if (typed.isEmpty()) return null
    var nonCached = 0L; var cached = 0L; var write = 0L; var output = 0L
    var included = 0.0; var onDemand = 0.0; var metered = 0.0
    var includedReq = 0L; var onDemandReq = 0L; var meteredReq = 0L
    for (s in typed) {
        cached += s.tokensCached
        write += s.tokensCacheWrite
        // Prompt tokens include the cached and cache-write ones, e.g. 1000 prompt, 600 cached and
        // 100 written give 300 non-cached. The clamp stops inconsistent counts going negative.
        nonCached += (s.tokensPrompt - s.tokensCached - s.tokensCacheWrite).coerceAtLeast(0)
        output += s.tokensCompletion
        // Any billing type other than "included" and "on_demand" counts as metered.
        when (s.billingType) {
            "included" -> { included += s.costUsd; includedReq += s.requestCount }
            "on_demand" -> { onDemand += s.costUsd; onDemandReq += s.requestCount }
            else -> { metered += s.costUsd; meteredReq += s.requestCount }
        }
    }
    return BillingSplit(nonCached, cached, write, output, included, onDemand, metered,
        includedReq, onDemandReq, meteredReq)
}

/**
 * Both mappings are positional and must keep the field order of both constructors.
 */
fun StoredRow.toDto() = StoredRowDto(generationId, createdAt, epochMillis, pragueDay, costUsd,
    tokensPrompt, tokensCompletion, tokensReasoning, tokensCached, tokensCacheWrite, model,
    provider, providerSource, requestCount, billingType)

fun StoredRowDto.toRow() = StoredRow(generationId, createdAt, epochMillis, pragueDay, costUsd,
    tokensPrompt, tokensCompletion, tokensReasoning, tokensCached, tokensCacheWrite, model,
    provider, providerSource, requestCount, billingType)

/** What reading the stored ledger found. */
sealed interface LedgerLoad {
    data class Ready(val rows: List<StoredRow>) : LedgerLoad
    data object Unreadable : LedgerLoad
    data object Missing : LedgerLoad
}

/** The ledger kept on the device as a JSON list of [StoredRowDto]. */
class LedgerFile(private val file: File) {
    fun load(): LedgerLoad {
        if (!file.exists()) return LedgerLoad.Missing
        return try {
            LedgerLoad.Ready(ledgerJson.decodeFromString<List<StoredRowDto>>(file.readText()).map { it.toRow() })
        } catch (_: Exception) {
            LedgerLoad.Unreadable
        }
    }

    fun save(rows: List<StoredRow>) = file.writeText(ledgerJson.encodeToString(rows.map { it.toDto() }))

    fun delete() = file.delete()
}
