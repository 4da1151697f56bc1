package cz.tellabex.tokeny.core

/** The pre-recorded demo scenarios, each decoded through [UsageSummaryParser]. */
class DemoCatalog {
    /**
     * Demo JSON is decoded by the same parser as any other summary JSON.
     */
    fun load(variant: DemoVariant): UsageSummary = UsageSummaryParser.parse(json(variant))

    /** The raw JSON behind a demo variant. */
    fun json(variant: DemoVariant): String =
        when (variant) {
            DemoVariant.PRO -> proJson()
            DemoVariant.FREE -> FREE_JSON
            DemoVariant.EMPTY -> EMPTY_JSON
        }
}
