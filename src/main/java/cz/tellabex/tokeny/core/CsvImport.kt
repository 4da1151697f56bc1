/*
 * Turns the bytes of an uploaded CSV file into stored usage rows, plus a preview of how they would
 * merge with the rows already kept. readCsv checks size, zero bytes and strict UTF-8, and splits
 * the text with parseCsvTable. It then recognizes a usage export or an OpenRouter file from the
 * header row, maps each data row through the matching row mapper and asks planMerge for counts.
 * Usage export columns are matched through HEADER_ALIASES, so differently named columns reach one
 * canonical name, while OpenRouter columns are read by exact name. applyMerge, called separately,
 * repeats the plan's store-limit check before building the merged list.
 */
package cz.tellabex.tokeny.core

import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.abs

/**
 * Keyed by the product cell after normalizeProduct, so "Grok Bot" and "grok_bot" both find
 * "grok-bot"; a product not listed here makes mapUsageRow skip the row as UNKNOWN_PRODUCT.
 */
private val PRODUCTS = mapOf(
    "cursor" to Product("cursor", "Cursor"),
    "grok-bot" to Product("grok-bot", "Grok Bot"),
)

/**
 * Usage Type values kept, after trimming and lowercasing, as the row's billing type; any other
 * value is stored as null rather than skipping the row.
 */
private val BILLING = setOf("included", "on_demand", "credits")

/**
 * Canonical token column names, used both to recognize a usage export that has no Usage column and
 * as the cells usageObject falls back to.
 */
private val TOKEN_KEYS = listOf(
    "prompt-text-tokens",
    "cached-prompt-text-tokens",
    "cache-write-text-tokens",
    "completion-text-tokens",
)

/**
 * Maps squashed header text (see squash) to one canonical name; each canonical name also squashes
 * to one of its own aliases, so "Billing Item ID" and "billing_item_id" both resolve to it.
 * Because "createdat" is listed, an OpenRouter created_at column would become Event Time, which is
 * why parseCsvTable keys OpenRouter rows by raw names.
 */
private val HEADER_ALIASES: Map<String, String> = buildMap {
    fun add(header: String, aliases: List<String>) = aliases.forEach { put(it, header) }
    add("Billing Item ID", listOf("billingitemid", "billingid", "itemid", "eventid", "requestid", "id"))
    add("Event Time", listOf("eventtime", "timestamp", "time", "createdat", "date", "datetime"))
    add("Product", listOf("product", "productname", "source"))
    add("Usage", listOf("usage", "usagejson"))
    add("Usage Type", listOf("usagetype", "billingtype", "chargetype"))
    add("Pricing Currency", listOf("pricingcurrency", "currency"))
    add("Pricing Contracted", listOf("pricingcontracted", "cost", "costusd", "amount", "amountusd", "price", "priceusd", "charge"))
    add("Model", listOf("model", "modelname"))
    add("prompt-text-tokens", listOf("prompttexttokens", "prompttokens", "inputtokens", "freshinputtokens"))
    add("cached-prompt-text-tokens", listOf("cachedprompttexttokens", "cachedtokens", "cachereadtokens", "cachedinputtokens"))
    add("cache-write-text-tokens", listOf("cachewritetexttokens", "cachewritetokens", "cachecreationtokens"))
    add("completion-text-tokens", listOf("completiontexttokens", "completiontokens", "outputtokens"))
}

private val json = Json { ignoreUnknownKeys = true }

/**
 * The checks run cheapest first and each failure returns Failed with the first matching error.
 */
fun readCsv(fileName: String, bytes: ByteArray, existing: List<StoredRow>): CsvRead {
    if (bytes.size > CsvLimits.MAX_FILE_BYTES) return CsvRead.Failed(ImportFileError.TOO_LARGE)
    // A zero byte counts as malformed before decoding is tried; a UTF-16 file of ASCII text, for
    // example, has one in every character.
    if (bytes.any { it == 0.toByte() }) return CsvRead.Failed(ImportFileError.MALFORMED)
    val text = try {
        // REPORT makes the decoder throw on invalid bytes instead of substituting replacement
        // characters, so such files fail as NOT_UTF8.
        val strict = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        strict.decode(ByteBuffer.wrap(bytes)).toString()
    } catch (_: Exception) {
        return CsvRead.Failed(ImportFileError.NOT_UTF8)
    }
    if (text.isBlank()) return CsvRead.Failed(ImportFileError.EMPTY)
    val table = try {
        // MAX_DATA_ROWS bounds the data rows; the header row is allowed on top of it.
        parseCsvTable(text, CsvLimits.MAX_DATA_ROWS)
    } catch (_: CsvSyntaxException) {
        return CsvRead.Failed(ImportFileError.MALFORMED)
    } catch (_: TooManyRowsException) {
        return CsvRead.Failed(ImportFileError.TOO_MANY_ROWS)
    }
    // Both lists are empty only when every line of the text was blank.
    if (table.rows.isEmpty() && table.headers.isEmpty()) return CsvRead.Failed(ImportFileError.EMPTY)

    // The usage export test runs first, so a header row that passes both tests is read as a usage
    // export.
    val format = when {
        isUsageExport(table.headers) -> CsvFormat.USAGE_EXPORT
        isOpenRouter(table.headers) -> CsvFormat.OPENROUTER
        else -> return CsvRead.Failed(ImportFileError.UNRECOGNIZED)
    }
    val built = when (format) {
        CsvFormat.USAGE_EXPORT -> mapUsageExport(table.rows)
        CsvFormat.OPENROUTER -> mapOpenRouter(table.rows)
    }
    // A header with no data rows is EMPTY; if data rows existed but all were skipped, an Ok
    // preview still goes out carrying their skip counts.
    if (built.rows.isEmpty() && built.diagnostics.dataRows == 0) return CsvRead.Failed(ImportFileError.EMPTY)
    // Usage export rows never replace stored rows with the same id, while OpenRouter rows
    // overwrite them.
    val policy = if (format == CsvFormat.USAGE_EXPORT) ConflictPolicy.IGNORE else ConflictPolicy.UPSERT
    val plan = planMerge(existing, built.rows, policy)
    return CsvRead.Ok(
        ImportPreview(
            fileName = fileName.ifBlank { "import.csv" },
            format = format,
            policy = policy,
            rows = built.rows,
            diagnostics = built.diagnostics,
            merge = plan,
        ),
    )
}

/**
 * Counts what applyMerge would do without building the list. A new id counts as added and is
 * remembered, so a later incoming row with that id is then treated as a conflict. Example: stored
 * ids a, b, c and incoming b, d under IGNORE give added 1, skipped 1, resultCount 4.
 */
fun planMerge(existing: List<StoredRow>, incoming: List<StoredRow>, policy: ConflictPolicy): MergePlan {
    val ids = existing.mapTo(HashSet()) { it.generationId }
    var added = 0
    var updated = 0
    var skipped = 0
    incoming.forEach {
        when {
            it.generationId in ids -> if (policy == ConflictPolicy.UPSERT) updated++ else skipped++
            else -> {
                added++
                ids += it.generationId
            }
        }
    }
    // Updates and skips leave the count unchanged; only added rows can push it past the store limit.
    val resultCount = existing.size + added
    return MergePlan(added, updated, skipped, resultCount, resultCount > CsvLimits.MAX_STORED_ROWS)
}

fun applyMerge(existing: List<StoredRow>, incoming: List<StoredRow>, policy: ConflictPolicy): List<StoredRow> {
    // Over the store limit the merge is all-or-nothing: the stored list comes back unchanged
    // rather than partly filled.
    if (planMerge(existing, incoming, policy).exceedsStoreLimit) return existing
    // LinkedHashMap keeps stored rows in their order and appends new ids at the end; an upsert
    // replaces the value without moving its key.
    val map = LinkedHashMap<String, StoredRow>(existing.size + incoming.size)
    existing.forEach { map[it.generationId] = it }
    incoming.forEach {
        when {
            // Under IGNORE a conflicting incoming row matches neither branch, so the stored row
            // stays.
            !map.containsKey(it.generationId) -> map[it.generationId] = it
            policy == ConflictPolicy.UPSERT -> map[it.generationId] = it
        }
    }
    return map.values.toList()
}

/**
 * Deduplicates by generation id with the last row winning, though it keeps the position of the
 * id's first occurrence; each replaced row counts as a duplicate.
 */
private fun mapOpenRouter(rows: List<Map<String, String>>): Built {
    val skips = LinkedHashMap<SkipReason, Int>()
    val kept = LinkedHashMap<String, StoredRow>()
    var duplicates = 0
    var partials = 0
    rows.forEach { row ->
        when (val result = mapOpenRouterRow(row)) {
            is RowResult.Skip -> bump(skips, result.reason)
            is RowResult.Keep -> {
                partials += result.partialNumbers
                // put returns the earlier row for this id, so non-null means this row replaced one
                // from the same file.
                if (kept.put(result.row.generationId, result.row) != null) duplicates++
            }
        }
    }
    val fileRows = kept.values.toList()
    return Built(fileRows, ImportDiagnostics(rows.size, fileRows.size, duplicates, skips.toMap(), partials))
}

/**
 * Unlike mapOpenRouter, the first row for a billing item id wins and later ones are only counted
 * as duplicates.
 */
private fun mapUsageExport(rows: List<Map<String, String>>): Built {
    val skips = LinkedHashMap<SkipReason, Int>()
    val kept = LinkedHashMap<String, StoredRow>()
    var duplicates = 0
    rows.forEach { row ->
        when (val result = mapUsageRow(row)) {
            is RowResult.Skip -> bump(skips, result.reason)
            is RowResult.Keep -> {
                if (kept.containsKey(result.row.generationId)) duplicates++ else kept[result.row.generationId] = result.row
            }
        }
    }
    val fileRows = kept.values.toList()
    // OpenRouter-only counters stay zero here; this is a mode-specific diagnostic set.
    return Built(fileRows, ImportDiagnostics(rows.size, fileRows.size, duplicates, skips.toMap(), 0))
}

/**
 * Checks run in a fixed order and the first failure names the skip reason, so a row with no id and
 * a bad date counts only as MISSING_ID.
 */
private fun mapOpenRouterRow(row: Map<String, String>): RowResult {
    val id = row["generation_id"].orEmpty().trim()
    if (id.isEmpty()) return RowResult.Skip(SkipReason.MISSING_ID)
    if (id.length > CsvLimits.MAX_ID_CHARS) return RowResult.Skip(SkipReason.ID_TOO_LONG)
    val createdAt = row["created_at"].orEmpty().trim()
    if (createdAt.isEmpty()) return RowResult.Skip(SkipReason.MISSING_DATE)
    // Time text over 40 characters is rejected as BAD_TIME before it reaches the time parser.
    if (createdAt.length > 40) return RowResult.Skip(SkipReason.BAD_TIME)
    // Checks every cell, including columns this mapper never reads.
    if (row.values.any { it.length > CsvLimits.MAX_FIELD_CHARS }) return RowResult.Skip(SkipReason.FIELD_TOO_LONG)

    val costRaw = row["cost_total"].orEmpty()
    // A cost such as "1,234" could be a thousands group or a decimal comma, so the row is skipped
    // rather than guessed.
    if (isCommaDecimal(costRaw)) return RowResult.Skip(SkipReason.AMBIGUOUS_DECIMAL)
    val epoch = PragueTime.parseEpochMillis(createdAt) ?: return RowResult.Skip(SkipReason.BAD_TIME)
    val cost = jsParseFloat(costRaw)
    // Flags a cost read only in part: "1.5 USD" stores 1.5 and "abc" stores 0.0, each adding one
    // partial; a blank cost stores 0.0 without a flag.
    val partial = if (costRaw.isNotBlank() && !isPlainNumber(costRaw.trim())) 1 else 0
    return RowResult.Keep(
        stored(
            id, createdAt, epoch, cost,
            prompt = clampCount(row["tokens_prompt"]),
            completion = clampCount(row["tokens_completion"]),
            reasoning = clampCount(row["tokens_reasoning"]),
            cached = clampCount(row["tokens_cached"]),
            cacheWrite = 0,
            model = row["model_permaslug"].orEmpty().trim(),
            provider = row["provider_name"].orEmpty().trim(),
            source = "openrouter",
            billingType = null,
        ),
        partial,
    )
}

/**
 * As in mapOpenRouterRow, the first failing check picks the skip reason; here a missing time
 * counts as BAD_TIME, not MISSING_DATE.
 */
private fun mapUsageRow(row: Map<String, String>): RowResult {
    val id = row["Billing Item ID"].orEmpty().trim()
    if (id.isEmpty()) return RowResult.Skip(SkipReason.MISSING_ID)
    if (id.length > CsvLimits.MAX_ID_CHARS) return RowResult.Skip(SkipReason.ID_TOO_LONG)
    val eventTime = row["Event Time"].orEmpty().trim()
    if (eventTime.isEmpty() || eventTime.length > 40) return RowResult.Skip(SkipReason.BAD_TIME)
    if (row.values.any { it.length > CsvLimits.MAX_FIELD_CHARS }) return RowResult.Skip(SkipReason.FIELD_TOO_LONG)
    val product = PRODUCTS[normalizeProduct(row["Product"].orEmpty())] ?: return RowResult.Skip(SkipReason.UNKNOWN_PRODUCT)
    val currency = row["Pricing Currency"].orEmpty().trim()
    // A blank currency is accepted as USD; any other named currency skips the row.
    if (currency.isNotEmpty() && !currency.equals("USD", ignoreCase = true)) return RowResult.Skip(SkipReason.CURRENCY)
    // usageCost returns null only for a comma decimal; an unreadable amount becomes 0.0 and the
    // row is kept.
    val cost = usageCost(row["Pricing Contracted"].orEmpty()) ?: return RowResult.Skip(SkipReason.AMBIGUOUS_DECIMAL)
    val epoch = PragueTime.parseEpochMillis(eventTime) ?: return RowResult.Skip(SkipReason.BAD_TIME)

    // Token counts from the Usage JSON take precedence over separate token columns.
    val usage = usageObject(row)
    val prompt = positiveInt(usage["prompt-text-tokens"])
    val cachedPrompt = positiveInt(usage["cached-prompt-text-tokens"])
    val cacheWrite = positiveInt(usage["cache-write-text-tokens"])
    val completion = positiveInt(usage["completion-text-tokens"])
    // " ON_DEMAND " becomes "on_demand" and is kept; a value outside BILLING, such as "overage",
    // becomes null.
    val billingType = row["Usage Type"].orEmpty().trim().lowercase().takeIf { it in BILLING }
    // An empty Model cell falls back to the product key, such as "cursor".
    val model = row["Model"].orEmpty().trim().ifEmpty { product.source }
    // The time text is rebuilt from the parsed epoch, not kept raw. The prompt count is the whole
    // input, fresh plus cache-read plus cache-write, so 100 + 400 + 50 gives 550, while cached and
    // cacheWrite are also kept separately.
    return RowResult.Keep(
        stored(
            id, InstantText.ofEpoch(epoch), epoch, cost,
            prompt = prompt + cachedPrompt + cacheWrite,
            completion = completion,
            reasoning = 0,
            cached = cachedPrompt,
            cacheWrite = cacheWrite,
            model = model,
            provider = product.name,
            source = product.source,
            billingType = billingType,
        ),
    )
}

/**
 * The day is derived from the epoch through PragueTime.day, so both row mappers fill it the same
 * way.
 */
private fun stored(
    id: String,
    createdAt: String,
    epoch: Long,
    cost: Double,
    prompt: Long,
    completion: Long,
    reasoning: Long,
    cached: Long,
    cacheWrite: Long,
    model: String,
    provider: String,
    source: String,
    billingType: String?,
) = StoredRow(id, createdAt, epoch, PragueTime.day(epoch), cost, prompt, completion, reasoning, cached, cacheWrite, model, provider, source, 1, billingType)

/**
 * Trims, lowercases and turns each run of spaces or underscores into one hyphen, so " Grok  Bot "
 * becomes "grok-bot".
 */
private fun normalizeProduct(raw: String) = raw.trim().lowercase().replace(Regex("[\\s_]+"), "-")

/**
 * Drops a leading byte order mark, lowercases, then removes everything but ASCII letters and
 * digits, so "Cost (USD)" becomes "costusd".
 */
private fun squash(header: String) = header.removePrefix("\uFEFF").lowercase().replace(Regex("[^a-z0-9]"), "")

/**
 * Unknown headers keep their trimmed text, so a column such as "Notes" stays reachable under that
 * name.
 */
private fun canonicalHeader(header: String): String {
    val trimmed = header.trim().removePrefix("\uFEFF")
    return HEADER_ALIASES[squash(trimmed)] ?: trimmed
}

/**
 * Needs id, time and product columns plus token data, either the Usage JSON column or at least one
 * separate token column.
 */
private fun isUsageExport(headers: List<String>): Boolean {
    val h = headers.mapTo(HashSet()) { canonicalHeader(it) }
    return "Billing Item ID" in h &&
        "Event Time" in h &&
        "Product" in h &&
        ("Usage" in h || TOKEN_KEYS.any { it in h })
}

/**
 * No aliasing here: both column names must appear exactly, apart from surrounding spaces and a
 * byte order mark.
 */
private fun isOpenRouter(headers: List<String>): Boolean {
    val h = headers.mapTo(HashSet()) { it.trim().removePrefix("\uFEFF") }
    return "generation_id" in h && "created_at" in h
}

/**
 * The Usage cell is read as a JSON object whose primitive values are kept as text under canonical
 * keys, so {"inputTokens": 120} yields prompt-text-tokens = "120". Nested objects, arrays, a
 * non-object value or unparseable JSON add nothing.
 */
private fun usageObject(row: Map<String, String>): Map<String, String> {
    val result = LinkedHashMap<String, String>()
    val usage = row["Usage"].orEmpty()
    if (usage.isNotBlank()) {
        try {
            (json.parseToJsonElement(usage) as? JsonObject)?.forEach { (key, value) ->
                (value as? JsonPrimitive)?.let { result[canonicalHeader(key)] = it.content }
            }
        } catch (_: Exception) {
        }
    }
    // Each token key the JSON did not supply is filled from a non-empty column of that canonical
    // name.
    TOKEN_KEYS.forEach { key -> if (result[key] == null) row[key]?.takeIf { it.isNotEmpty() }?.let { result[key] = it } }
    return result
}

/**
 * Keeps only a finite value above zero and truncates it: "12.9" gives 12, while "-3", "0", "NaN",
 * "Infinity" or plain text give 0.
 */
private fun positiveInt(raw: String?) = raw?.trim()?.toDoubleOrNull()?.takeIf { abs(it) <= Double.MAX_VALUE && it > 0 }?.toLong() ?: 0L

/**
 * Reads a leading number leniently, so "12 tokens" gives 12. Non-positive or infinite values give
 * 0 and anything larger is capped at 2,000,000,000, so "3e9" gives 2,000,000,000.
 */
private fun clampCount(raw: String?): Long {
    val n = jsParseFloat(raw.orEmpty())
    return if (abs(n) > Double.MAX_VALUE || n <= 0) 0 else n.toLong().coerceAtMost(2_000_000_000)
}

/**
 * Matches only digits, one comma, then digits: "12,50" and "1,234" match, "1,234,567" does not.
 */
private fun isCommaDecimal(raw: String) = Regex("^\\d+,\\d+$").matches(raw.trim())

/**
 * Accepts an optional sign, digits with an optional dot or a dot before digits, and an optional
 * exponent; "5.", ".5" and "-1e3" pass, "1.5 USD" does not.
 */
private fun isPlainNumber(raw: String) = Regex("^[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?$").matches(raw)

/** Reads the leading number like JavaScript parseFloat (with an optional exponent); returns 0.0 when none can be read. */
fun jsParseFloat(raw: String): Double {
    val s = raw.trim()
    if (s.isEmpty()) return 0.0
    // Example: "  -12.5e3abc" is trimmed, scanned up to "-12.5e3" and gives -12500.0.
    var i = if (s[0] == '+' || s[0] == '-') 1 else 0
    val numberStart = i
    var seenDot = false
    while (i < s.length) {
        val c = s[i]
        if (c.isDigit()) {
            i++
            continue
        }
        if (c == '.' && !seenDot) {
            seenDot = true
            i++
        } else {
            break
        }
    }
    // No number was read when the scan stopped before any digit, as for "-", "." or "-.x"; then
    // the result is 0.0.
    if (i == numberStart || (seenDot && i == numberStart + 1)) return 0.0
    // An exponent counts only when at least one digit follows the e and its optional sign, so "5e"
    // and "5e+" read as 5.
    if (i < s.length && (s[i] == 'e' || s[i] == 'E')) {
        var j = i + 1
        if (j < s.length && (s[j] == '+' || s[j] == '-')) j++
        val exponentStart = j
        while (j < s.length && s[j].isDigit()) j++
        if (j > exponentStart) i = j
    }
    // A huge exponent such as "1e999" parses to infinity, which clampCount turns into 0.
    return s.substring(0, i).toDoubleOrNull() ?: 0.0
}

/**
 * Strips dollar signs and all whitespace first, so "$ 1,234.50" gives 1234.5 once the thousands
 * comma is dropped. Blank gives 0.0, a lone comma decimal gives null, and unreadable or infinite
 * amounts give 0.0.
 */
fun usageCost(raw: String): Double? {
    val s = raw.trim().replace(Regex("[$\\s]"), "")
    if (s.isEmpty()) return 0.0
    if (isCommaDecimal(s)) return null
    return s.replace(",", "").toDoubleOrNull()?.takeIf { abs(it) <= Double.MAX_VALUE } ?: 0.0
}

private fun bump(counts: MutableMap<SkipReason, Int>, reason: SkipReason) {
    counts[reason] = (counts[reason] ?: 0) + 1
}

/**
 * Splits the text into records with quoted fields, doubled quotes and CR, LF or CRLF line ends,
 * then returns the trimmed raw headers and each data row as a map of header to cell. Quoted parts
 * may hold commas and line breaks, and an unclosed quote throws CsvSyntaxException.
 */
private fun parseCsvTable(input: String, maxRows: Int): CsvTable {
    val rows = mutableListOf<List<String>>()
    var row = mutableListOf<String>()
    val field = StringBuilder()
    var index = 0
    var inQuotes = false
    val text = if (input.startsWith("\uFEFF")) input.drop(1) else input

    fun endField() {
        row.add(field.toString())
        field.clear()
    }
    fun endRow() {
        endField()
        // A row whose cells are all blank is dropped without counting toward the limit, so blank
        // lines between records vanish.
        if (row.any { it.isNotBlank() }) {
            // The limit counts the header too: with maxRows 2, a header and two data rows fit, and
            // a third data row throws.
            if (rows.size >= maxRows + 1) throw TooManyRowsException()
            rows += row
        }
        row = mutableListOf()
    }

    while (index < text.length) {
        val c = text[index]
        when {
            inQuotes -> when {
                // Inside quotes a doubled quote becomes one literal quote; a single quote ends the
                // quoted part, and later characters of the field are appended as plain text.
                c == '"' -> if (index + 1 < text.length && text[index + 1] == '"') {
                    field.append('"')
                    index++
                } else inQuotes = false
                else -> field.append(c)
            }
            c == ',' -> endField()
            c == '\n' -> endRow()
            c == '\r' -> {
                endRow()
                // Skipping the LF after a CR treats CRLF as a single line end.
                if (index + 1 < text.length && text[index + 1] == '\n') index++
            }
            c == '"' -> {
                // A quote opens quoting only at the start of a field; in ab"c it is kept as text.
                if (field.isEmpty()) inQuotes = true else field.append('"')
            }
            else -> field.append(c)
        }
        index++
    }
    if (inQuotes) throw CsvSyntaxException()
    // A final field/row is emitted only when pending content exists,
    // so an ordinary trailing newline does not create a phantom row.
    if (field.isNotEmpty() || row.isNotEmpty()) endRow()
    if (rows.isEmpty()) return CsvTable(emptyList(), emptyList())
    val headers = rows.first().map { canonicalHeader(it.trim()) }
    val rawHeaders = rows.first().map { it.trim().removePrefix("\uFEFF") }
    // Decided once from the header row with the same tests readCsv applies, so the cell keys match
    // the format readCsv later picks.
    val keyByRaw = isOpenRouterHeader(rawHeaders) && !isUsageExport(rawHeaders)
    val data = rows.drop(1).map { raw ->
        val byRaw = LinkedHashMap<String, String>()
        val byCanonical = LinkedHashMap<String, String>()
        // Cells past the header count have no header name and are dropped; a short row just lacks
        // the trailing keys, which the mappers read as empty.
        raw.indices.forEach { headerIndex ->
            val rawHeader = rawHeaders.getOrElse(headerIndex) { "" }
            val canonicalHeader = headers.getOrElse(headerIndex) { "" }
            if (rawHeader.isNotEmpty() && !byRaw.containsKey(rawHeader)) byRaw[rawHeader] = raw[headerIndex]
            if (canonicalHeader.isNotEmpty() && !byCanonical.containsKey(canonicalHeader)) {
                byCanonical[canonicalHeader] = raw[headerIndex]
            }
        }
        // OpenRouter cells are keyed by their exact trimmed header names, every other file (a usage
        // export carrying the OpenRouter columns too) by canonical alias names; when a header
        // repeats, the first column's value wins.
        if (keyByRaw) byRaw else byCanonical
    }
    // The headers are returned raw rather than canonical; isUsageExport applies the aliases
    // itself.
    return CsvTable(rawHeaders, data)
}

private fun isOpenRouterHeader(headers: List<String>) = "generation_id" in headers && "created_at" in headers
