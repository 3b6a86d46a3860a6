package com.raltalio.app.documents

/**
 * Totals are an ordered list of pairs, so labels may repeat.
 */
data class SalesPdf(
    val title: String,
    val number: String,
    val date: Long,
    val party: String,
    val references: List<String>,
    val lines: List<Line>,
    val totals: List<Pair<String, Long>>
) {
    data class Line(val name: String, val details: String, val total: Long)
}
