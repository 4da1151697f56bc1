package cz.tellabex.tokeny.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SpendRulesTest {
    private fun row(id: String, day: String, cost: Double, billing: String? = null, prompt: Long = 0, cached: Long = 0) =
        StoredRow(id, day, PragueTime.parseEpochMillis(day)!!, day, cost, prompt, 2, 1, cached, 0, "a/m-$id", "P$id", "src", 1, billing)

    @Test
    fun budgetLevels() {
        assertNull(budgetProgress(10.0, null))
        for (amount in listOf(0.0, Double.NaN)) {
            val unset = budgetProgress(10.0, Budget(amount, 80.0, true))!!
            assertEquals(BudgetLevel.UNSET, unset.level)
            assertEquals(Double.POSITIVE_INFINITY, unset.percent, 0.0)
        }
        val near = budgetProgress(45.0, Budget(50.0, 80.0, false))!!
        assertEquals(BudgetLevel.THRESHOLD, near.level)
        assertEquals(90.0, near.percent, 1e-9)
        assertEquals(5.0, near.remainingUsd, 1e-9)
        val over = budgetProgress(60.0, Budget(50.0, 120.0, true))!!
        assertEquals(BudgetLevel.OVER, over.level)
        assertEquals(0.0, over.remainingUsd, 0.0)
        assertEquals(BudgetLevel.UNDER, budgetProgress(10.0, Budget(50.0, 80.0, true))!!.level)
    }

    @Test
    fun sharesAndChartFacts() {
        val items = listOf(NamedSpend("a", 1.0), NamedSpend("b", 3.0), NamedSpend("c", 1.0))
        assertEquals(listOf("b" to 0.6, "a" to 0.2, "c" to 0.2), rankShares(items, 0.0).map { it.name to it.fraction })
        assertEquals(listOf(1.0, 0.5, 0.5), rankShares(items, 2.0).map { it.fraction })
        assertEquals(listOf(0.0), rankShares(listOf(NamedSpend("z", 0.0)), 0.0).map { it.fraction })

        assertNull(chartFacts(emptyList()))
        val days = listOf(DailySpend("2026-10-03", 1.0), DailySpend("2026-10-02", 5.0), DailySpend("2026-10-01", 5.0))
        assertEquals(ChartFacts(3, "2026-10-01", 5.0, "2026-10-03", 1.0), chartFacts(days))
        assertEquals(listOf("2026-10-01", "2026-10-02", "2026-10-03"), sortedDaily(days).map { it.date })
    }

    @Test
    fun localPictureFocusesOnTheLatestMonth() {
        val now = PragueTime.parseEpochMillis("2026-11-02T12:00:00")!!
        val rows = listOf(
            row("1", "2026-09-30", 2.0),
            row("2", "2026-10-05", 1.0, "included", prompt = 100, cached = 30),
            row("3", "2026-10-05", 3.0, "credits", prompt = 10, cached = 40),
            row("4", "2026-10-31", 0.5, "on_demand"),
        )
        val picture = localPicture(rows, now)
        assertEquals("2026-10", picture.focusMonth)
        assertEquals(4.5, picture.focusMonthCostUsd, 1e-9)
        assertEquals("2026-09", picture.previousMonth)
        assertEquals(2.0, picture.previousMonthCostUsd!!, 0.0)
        assertEquals(31, picture.daily.size)
        assertEquals(4.0, picture.daily[4].costUsd, 1e-9)
        assertEquals(listOf("P3", "P2", "P4"), picture.providers.map { it.name })
        assertEquals("2026-11-02", picture.pragueToday)
        assertEquals(0.0, picture.todayCostUsd, 0.0)
        assertEquals(122L, picture.allTokens)
        assertEquals(BillingSplit(70, 70, 0, 6, 1.0, 0.5, 3.0, 1, 1, 1), picture.billing)

        val gap = localPicture(listOf(row("1", "2026-08-30", 1.0), row("2", "2026-10-01", 1.0)), now)
        assertNull(gap.previousMonth)
        assertNull(gap.previousMonthCostUsd)
        assertNull(gap.billing)
        assertEquals("2025-12", localPicture(listOf(row("1", "2025-12-31", 1.0), row("2", "2026-01-01", 1.0)), now).previousMonth)
        val empty = localPicture(emptyList(), now)
        assertNull(empty.focusMonth)
        assertTrue(empty.daily.isEmpty())

        assertEquals(29, daysOfMonth("2028-02").size)
        assertEquals(listOf("claude-sonnet-4.5:nitro", "gpt", ""), listOf("anthropic/claude-sonnet-4.5:nitro", "gpt", "").map(::shortModelName))
    }

    @Test
    fun layoutAndBanner() {
        assertEquals(listOf(PaneLayout.COMPACT, PaneLayout.MEDIUM, PaneLayout.MEDIUM, PaneLayout.EXPANDED),
            listOf(599, 600, 839, 840).map(::paneLayoutForWidthDp))
        assertTrue(showsSampleBanner(Phase.Failed(DemoVariant.PRO)))
        assertFalse(showsSampleBanner(Phase.ReadingImport))
        assertEquals("#6D28D9", rgbHex(0xFF6D28D9))
        assertEquals(21.0, contrastRatio(0xFFFFFFFF, 0xFF000000), 1e-9)
        assertEquals(contrastRatio(0xFF6D28D9, 0xFFF7F4FB), contrastRatio(0xFFF7F4FB, 0xFF6D28D9), 0.0)
    }
}
