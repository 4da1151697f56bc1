/*
 * Checks the import core directly on bytes built in place: readCsv's file-level errors and CSV
 * syntax, how each export format maps, skips and clamps rows, planMerge and applyMerge under both
 * conflict policies and the store limit, and the number readers jsParseFloat and usageCost.
 */
package cz.tellabex.tokeny.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CsvImportTest {
    /**
     * Casts to CsvRead.Ok, so a file that fails to read ends the test with a cast error and not
     * with a wrong preview.
     */
    private fun preview(text: String, existing: List<StoredRow> = emptyList()) =
        (readCsv("f.csv", text.toByteArray(), existing) as CsvRead.Ok).preview

    private fun error(bytes: ByteArray) = (readCsv("f.csv", bytes, emptyList()) as CsvRead.Failed).error

    /**
     * Test rows differ only by id and cost, so merge results can be read from those two fields.
     */
    private fun row(id: String, cost: Double = 1.0) =
        StoredRow(id, "2026-10-01T00:00:00.000Z", 0, "2026-10-01", cost, 0, 0, 0, 0, 0, "m", "p", "s", 1, null)

    @Test
    fun fileLevelRejections() {
        assertEquals(ImportFileError.TOO_LARGE, error(ByteArray(8 * 1024 * 1024 + 1)))
        assertEquals(ImportFileError.MALFORMED, error("generation_id,created_at\n\u0000".toByteArray()))
        // 0xC3 opens a two-byte UTF-8 sequence, but '(' cannot continue it.
        assertEquals(ImportFileError.NOT_UTF8, error(byteArrayOf(0xC3.toByte(), 0x28)))
        assertEquals(ImportFileError.EMPTY, error(" \n\r\n".toByteArray()))
        // A header followed only by a row of empty fields still counts as empty.
        assertEquals(ImportFileError.EMPTY, error("generation_id,created_at\n,\n".toByteArray()))
        assertEquals(ImportFileError.MALFORMED, error("a,b\n\"open".toByteArray()))
        // Header names match by case, so Generation_ID is not recognised.
        assertEquals(ImportFileError.UNRECOGNIZED, error("Generation_ID,created_at\nx,2026-10-01\n".toByteArray()))
        val rows = "generation_id,created_at\n" + "g,2026-10-01\n".repeat(20_000)
        assertEquals(20_000, preview(rows).diagnostics.dataRows)
        // Exactly 20,000 rows are read, and one more turns the whole file into an error.
        assertEquals(ImportFileError.TOO_MANY_ROWS, error((rows + "g,2026-10-01\n").toByteArray()))
    }

    @Test
    fun csvSyntaxQuotesLineEndsAndBom() {
        // Covers a leading BOM, CRLF, lone CR and LF record ends, doubled quotes inside a quoted
        // field, and a bare quote in an unquoted field, which stays literal.
        val p = preview(
            "\uFEFFgeneration_id,created_at,model_permaslug,provider_name\r\n" +
                "a,2026-10-01,\"x/\"\"quoted\"\", with comma\",P\r" +
                "b,2026-10-02,\"multi\nline\",ab\"c\n\n,,,\n",
        )
        assertEquals(listOf("x/\"quoted\", with comma", "multi\nline"), p.rows.map { it.model })
        assertEquals("ab\"c", p.rows[1].provider)
        // The blank line and the all-empty row are not counted as data.
        assertEquals(2, p.diagnostics.dataRows)
    }

    @Test
    fun openRouterRowsSkipsPartialsAndClamps() {
        val p = preview(
            """
            generation_id,created_at,cost_total,tokens_prompt,tokens_completion,tokens_reasoning,tokens_cached,model_permaslug,provider_name
            ,2026-10-01,1,,,,,m,p
            ${"i".repeat(301)},2026-10-01,1,,,,,m,p
            a,2026-10-01T25:00:00,1,,,,,m,p
            b,2026-10-01T25:00:00,"2,5",,,,,m,p
            c,2026-10-01T10:00:00+02:00,1.5e1x,123abc,1e400,3000000000,-4,m,p
            d,2026-10-01,,,,,,m,${"z".repeat(16_001)}
            c,2026-10-01T10:00:00+02:00,.5,1,1,0,0,m2,p
            """.trimIndent(),
        )
        // Each skipped row counts under one reason only. b has both a bad hour and "2,5", yet it
        // is counted as an ambiguous decimal.
        assertEquals(
            mapOf(SkipReason.MISSING_ID to 1, SkipReason.ID_TOO_LONG to 1, SkipReason.BAD_TIME to 1,
                SkipReason.AMBIGUOUS_DECIMAL to 1, SkipReason.FIELD_TOO_LONG to 1),
            p.diagnostics.skipped,
        )
        // The later c replaces the earlier one in its place; the earlier one had a partial cost.
        assertEquals(1, p.rows.size)
        assertEquals(1, p.diagnostics.duplicatesInFile)
        // Counted once for the earlier c, though it has several partial fields, and still counted
        // after that row was replaced.
        assertEquals(1, p.diagnostics.partialNumbers)
        assertEquals(0.5, p.rows[0].costUsd, 0.0)
        assertEquals("m2", p.rows[0].model)
        assertEquals(ConflictPolicy.UPSERT, p.policy)
        val clamped = preview(
            "generation_id,created_at,cost_total,tokens_prompt,tokens_completion,tokens_reasoning,tokens_cached\n" +
                "c,2026-10-01T10:00:00+02:00,1.5e1x,123abc,1e400,3000000000,-4\n",
        ).rows[0]
        // "123abc" keeps its leading 123, "1e400" becomes 0, 3,000,000,000 is capped at
        // 2,000,000,000, and −4 becomes 0.
        assertEquals(listOf(123L, 0L, 2_000_000_000L, 0L), listOf(clamped.tokensPrompt, clamped.tokensCompletion, clamped.tokensReasoning, clamped.tokensCached))
        assertEquals(15.0, clamped.costUsd, 0.0)
        assertEquals("openrouter", clamped.providerSource)
        assertEquals(1_790_841_600_000L, clamped.epochMillis)
    }

    @Test
    fun usageExportAliasesTokensAndSkips() {
        val p = preview(
            """
            Billing ID,Timestamp,Source,Charge Type,Currency,Cost (USD),Model,Usage,Output Tokens
            u1,2026-10-01 10:00:00,Grok_Bot,ON_DEMAND,usd,"1,234.50",,"{""inputTokens"":100,""cachedTokens"":40,""cacheWriteTokens"":10,""nested"":{}}",7
            u2,2026-10-01,Cursor,promo,,$ 0.25,gpt,not json,
            u1,2026-10-02,Cursor,included,USD,9,gpt,,
            u3,,Cursor,included,USD,1,gpt,,
            u4,2026-10-01,Other,included,USD,1,gpt,,
            u5,2026-10-01,Cursor,included,EUR,1,gpt,,
            u6,2026-10-01,Cursor,included,USD,"1,5",gpt,,
            """.trimIndent(),
        )
        assertEquals(CsvFormat.USAGE_EXPORT, p.format)
        assertEquals(ConflictPolicy.IGNORE, p.policy)
        assertEquals(
            mapOf(SkipReason.BAD_TIME to 1, SkipReason.UNKNOWN_PRODUCT to 1, SkipReason.CURRENCY to 1, SkipReason.AMBIGUOUS_DECIMAL to 1),
            p.diagnostics.skipped,
        )
        // u1's repeat is counted, and IGNORE keeps the first u1, which is why the cost below is
        // 1234.5 and not 9.
        assertEquals(1, p.diagnostics.duplicatesInFile)
        val (first, second) = p.rows
        assertEquals(1234.5, first.costUsd, 0.0)
        assertEquals("Grok Bot", first.provider)
        assertEquals("grok-bot", first.model)
        assertEquals("on_demand", first.billingType)
        // The prompt's 150 is inputTokens 100 + cachedTokens 40 + cacheWriteTokens 10. The 7 comes
        // from the Output Tokens column.
        assertEquals(listOf(150L, 7L, 40L, 10L), listOf(first.tokensPrompt, first.tokensCompletion, first.tokensCached, first.tokensCacheWrite))
        // A time with no offset is read as Prague time, so 10:00 in summer becomes 08:00 UTC.
        assertEquals("2026-10-01T08:00:00.000Z", first.createdAt)
        // "promo" is not kept as a billing type, "$ 0.25" still reads as 0.25, and a Usage field
        // that is not JSON gives zero tokens.
        assertNull(second.billingType)
        assertEquals(0.25, second.costUsd, 0.0)
        assertEquals(0L, second.tokensPrompt)
    }

    @Test
    fun headersWithBothColumnSetsReadAsUsageExport() {
        val p = preview("Billing ID,Timestamp,Product,Usage,generation_id,created_at\nu,2026-10-01,cursor,{},g,2026-10-02\n")
        assertEquals(CsvFormat.USAGE_EXPORT, p.format)
        assertEquals(listOf("u"), p.rows.map { it.generationId })
        // A date alone is Prague midnight, which is 22:00 UTC on the day before.
        assertEquals("2026-09-30T22:00:00.000Z", p.rows.single().createdAt)
    }

    @Test
    fun mergePolicyAndStoreLimit() {
        val existing = listOf(row("a"), row("b"))
        val incoming = listOf(row("b", 5.0), row("c"), row("c", 7.0))
        assertEquals(MergePlan(1, 2, 0, 3, false), planMerge(existing, incoming, ConflictPolicy.UPSERT))
        assertEquals(MergePlan(1, 0, 2, 3, false), planMerge(existing, incoming, ConflictPolicy.IGNORE))
        // UPSERT lets the last row for an id win. IGNORE keeps the stored b and the first c.
        assertEquals(listOf("a" to 1.0, "b" to 5.0, "c" to 7.0), applyMerge(existing, incoming, ConflictPolicy.UPSERT).map { it.generationId to it.costUsd })
        assertEquals(listOf("a" to 1.0, "b" to 1.0, "c" to 1.0), applyMerge(existing, incoming, ConflictPolicy.IGNORE).map { it.generationId to it.costUsd })

        val full = (1..20_000).map { row("r$it") }
        assertTrue(planMerge(full, listOf(row("new")), ConflictPolicy.UPSERT).exceedsStoreLimit)
        // Past the limit, applyMerge returns the stored rows unchanged. Updating r1 does not grow
        // the store, so it can still be saved.
        assertEquals(full, applyMerge(full, listOf(row("new")), ConflictPolicy.UPSERT))
        val blocked = preview("generation_id,created_at\nnew,2026-10-01\n", full)
        assertFalse(blocked.canSave)
        assertTrue(preview("generation_id,created_at\nr1,2026-10-01\n", full).canSave)
    }

    @Test
    fun jsParseFloatReadsTheLeadingNumber() {
        // Reads the longest leading number, drops an exponent that has no digits, and gives 0 when
        // no digit leads.
        assertEquals(listOf(-0.5, 12.5, 1.0, 1.0, 1000.0, 0.0, 0.0, 0.0),
            listOf("-.5", "12.5.3", "1e", "1e+", "1e3x", "+", ".", "abc").map(::jsParseFloat))
        // A single comma before three digits could be a thousands mark or a decimal point, so it
        // is refused. Two groups can only be thousands.
        assertNull(usageCost("1,234"))
        assertEquals(1234567.0, usageCost("1,234,567")!!, 0.0)
        assertEquals(0.0, usageCost("abc")!!, 0.0)
    }
}
