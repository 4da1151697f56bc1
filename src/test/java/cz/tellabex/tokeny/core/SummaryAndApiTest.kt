package cz.tellabex.tokeny.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SummaryAndApiTest {
    @Test
    fun classifiesPastedCredentials() {
        val orm = "orm_" + "a".repeat(64)
        val cases = mapOf(
            " \t" to CredentialRejection.BLANK,
            "session_token=sk-abc" to CredentialRejection.COOKIE_SHAPED,
            "my cookie" to CredentialRejection.COOKIE_SHAPED,
            "  SK-ant-123 " to CredentialRejection.PROVIDER_KEY,
            "anthropic-key" to CredentialRejection.PROVIDER_KEY,
            orm to CredentialRejection.PERSONAL_MCP_TOKEN,
            orm.dropLast(1) to CredentialRejection.UNRECOGNIZED,
            "eyJ.a_b.c-d" to CredentialRejection.JWT_NEEDS_A_SESSION_FLOW,
            "a..b" to CredentialRejection.UNRECOGNIZED,
        )
        cases.forEach { (raw, expected) -> assertEquals(raw, expected, rejectCredential(raw)) }
    }

    @Test
    fun classifiesSummaryStatuses() {
        assertNull(classifySummaryStatus(204, ""))
        assertEquals(ClassifiedStatus(SummaryFailure.UNAUTHORIZED, 401), classifySummaryStatus(401, ""))
        assertEquals(SummaryFailure.PRO_REQUIRED, classifySummaryStatus(403, """{"error":"pro_required"}""")!!.failure)
        assertEquals(SummaryFailure.FORBIDDEN, classifySummaryStatus(403, """{"error":42}""")!!.failure)
        assertEquals(SummaryFailure.FORBIDDEN, classifySummaryStatus(403, "<html>")!!.failure)
        assertEquals(SummaryFailure.NOT_DEPLOYED, classifySummaryStatus(404, "")!!.failure)
        assertEquals(SummaryFailure.SERVER, classifySummaryStatus(302, "")!!.failure)
    }

    @Test
    fun buildsTheUsageSummaryUrl() {
        assertEquals("https://usage-app.example/api/usage-summary?tz=America%2FNew+York",
            TokenyApiContract.usageSummaryUrl("America/New York"))
        assertEquals("http://127.0.0.1:8080/api/usage-summary?tz=Europe%2FPrague",
            TokenyApiContract.usageSummaryUrl("  ", "http://127.0.0.1:8080/"))
    }

    @Test
    fun parsesExchangeRatesAndSummaries() {
        assertEquals(PublicExchangeRate(23.4, "2026-10-29"), PublicExchangeRateParser.parse("""{"rate":23.4,"date":"2026-10-29"}"""))
        assertEquals(PublicExchangeRate(23.4, null), PublicExchangeRateParser.parse("""{"rate":23.4,"date":" "}"""))
        for (bad in listOf("nope", "[1]", """{"rate":0}""", """{"date":"x"}""")) {
            assertThrows(bad, SummaryParseException::class.java) { PublicExchangeRateParser.parse(bad) }
        }

        val free = UsageSummaryParser.parse(DemoCatalog().json(DemoVariant.FREE))
        assertEquals(UsageSummary.Plan.FREE, free.plan)
        assertEquals(SpendBucket(3.5, 120000, 40, "2026-10"), free.month)
        assertEquals(ExchangeRate(23.4, "2026-10-29"), free.usdCzk)
        assertEquals(listOf(NamedSpend("OpenRouter", 3.5)), free.providers)
        assertNull(free.budget)

        val minimal = UsageSummaryParser.parse("""{"generated_at":"g","tz":" ","today":{"cost_usd":0,"tokens":12.9,"requests":0,"key":" "},
            "month":{"cost_usd":0,"tokens":0,"requests":0},"previous_month":null,"last_activity_at":""}""")
        assertEquals(UsageSummary.Plan.PRO, minimal.plan)
        assertEquals("Europe/Prague", minimal.timeZone)
        assertEquals(SpendBucket(0.0, 12, 0, null), minimal.today)
        assertNull(minimal.previousMonth)
        assertNull(minimal.lastActivityAt)
        assertTrue(minimal.isEmptySpend)

        val base = """"generated_at":"g","today":{"cost_usd":0,"tokens":0,"requests":0},"month":{"cost_usd":0,"tokens":0,"requests":0}"""
        for (bad in listOf("{", "[]", """{"version":2,$base}""", """{"plan":"team",$base}""", """{"generated_at":42,"today":{},"month":{}}""",
            """{"generated_at":"g","today":null,"month":{}}""", """{$base,"daily":[{"date":" ","cost_usd":1}]}""",
            """{$base,"providers":[{"name":" ","cost_usd":1}]}""", """{$base,"forecast":{"confidence":"high","days_observed":1.5,"method":"m"}}""",
            """{$base,"budget":{"monthly_usd":50,"threshold_pct":80,"enabled":"yes"}}""")) {
            assertThrows(bad, SummaryParseException::class.java) { UsageSummaryParser.parse(bad) }
        }
    }

    @Test
    fun demoSamplesAddUp() {
        val catalog = DemoCatalog()
        val pro = catalog.load(DemoVariant.PRO)
        assertEquals(30, pro.daily.size)
        assertEquals(38.2, pro.daily.sumOf { it.costUsd }, 1e-9)
        assertEquals(pro.daily.last().costUsd, pro.today.costUsd, 0.0)
        assertEquals("2026-10-01", pro.daily.first().date)
        assertEquals(ForecastBand(42.1, 53.8, "high", 28, "weighted_run_rate"), pro.forecast)
        assertTrue(catalog.load(DemoVariant.EMPTY).isEmptySpend)
    }
}
