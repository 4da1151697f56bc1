package cz.tellabex.tokeny.core

/** A parsed CSV table: its headers and its rows, each row keyed by header. */
internal data class CsvTable(val headers: List<String>, val rows: List<Map<String, String>>)
