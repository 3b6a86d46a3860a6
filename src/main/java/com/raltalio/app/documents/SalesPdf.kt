/*
 * Renders an invoice or a credit note as a multi-page A4 PDF in the app cache. invoicePdf and
 * creditNotePdf map database records into a SalesPdf value of title, number, date, party,
 * reference lines, item lines and ordered totals. writeSalesPdf then lays that value out top to
 * bottom with local helpers that share a running y cursor and the current page, starting a new
 * page whenever the next block would cross the bottom margin. Every block of text is measured and
 * drawn through layout, and the amounts are formatted with bdt.
 */
package com.raltalio.app.documents

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.raltalio.app.core.db.Order
import com.raltalio.app.core.db.OrderItem
import com.raltalio.app.core.db.ReturnItem
import com.raltalio.app.core.db.SalesReturn
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatPaise
import java.io.File

/**
 * Shared A4 business-document layout for invoice and credit note.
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
    /**
     * The name is drawn bold, the details in smaller text beneath it, and total is in paise,
     * right-aligned in the amount column.
     */
    data class Line(val name: String, val details: String, val total: Long)
}

/**
 * The date falls back to placedAt when confirmedAt is null, and the invoice has no reference
 * lines.
 */
internal fun invoicePdf(order: Order, items: List<OrderItem>) = SalesPdf(
    "Invoice",
    order.orderNo,
    order.confirmedAt ?: order.placedAt,
    order.customerNameSnapshot,
    emptyList(),
    items.map {
        // The discount segment is appended only for a positive discountPaise, so zero-discount
        // lines stay shorter.
        SalesPdf.Line(
            it.productName,
            "${it.sku}  |  ${it.qty} × ${bdt(it.unitPricePaise)}  |  VAT ${it.taxPercent}%" +
                if (it.discountPaise > 0) "  |  Discount ${bdt(it.discountPaise)}" else "",
            it.lineTotalPaise,
        )
    },
    listOf(
        "Subtotal" to order.subtotalPaise,
        "Discount" to -order.discountPaise,
        "VAT" to order.taxPaise,
        "Invoice total" to order.totalPaise,
    ),
)

/**
 * Account credit is derived as total minus cash refund, for example a total of 10000 with a refund
 * of 4000 gives 6000 paise.
 */
internal fun creditNotePdf(document: SalesReturn, items: List<ReturnItem>) = SalesPdf(
    "Credit note",
    document.returnNo,
    document.createdAt,
    document.customerNameSnapshot,
    listOf(
        "Related invoice ${document.orderNo}",
        "Reason  ${document.reason.label}",
        "Settlement  ${document.settlement.label}",
    ),
    items.map {
        SalesPdf.Line(
            it.productName,
            "${it.sku}  |  ${it.qty} returned  |  VAT ${it.taxPercent}%",
            it.creditPaise,
        )
    },
    listOf(
        "Net credit" to document.netPaise,
        "VAT credit" to document.taxPaise,
        "Cash refund" to document.refundPaise,
        "Account credit" to (document.totalPaise - document.refundPaise),
        "Credit note total" to document.totalPaise,
    ),
)

private fun bdt(value: Long) = "BDT ${formatPaise(value, false)}"

/**
 * Returns a new file under the cache directory. If anything fails, the partially written file is
 * deleted and the exception is rethrown.
 */
internal fun writeSalesPdf(context: Context, tenant: Tenant, record: SalesPdf): File {
    val directory = File(context.cacheDir, "sales-documents").apply { mkdirs() }
    // Drop cached documents older than one day.
    val cutoff = System.currentTimeMillis() - 86_400_000L
    // listFiles returns null when the directory cannot be listed, which skips the cleanup, and a
    // failed delete is ignored.
    directory.listFiles()
        ?.filter { it.lastModified() < cutoff }
        ?.forEach { it.delete() }
    // For example "Credit note" becomes "credit-note".
    val type = record.title.lowercase().replace(' ', '-')
    // Characters other than letters, digits and dashes become underscores, so "INV/12" gives
    // "invoice-INV_12-". The trailing dash separates the unique suffix that createTempFile
    // appends.
    val fileName = "$type-${record.number.replace(Regex("[^A-Za-z0-9-]"), "_")}-"
    val file = File.createTempFile(fileName, ".pdf", directory)
    try {
        val document = PdfDocument()
        // A4 in PostScript points (595 × 842). contentWidth is 511, and the text column beside the
        // amounts is 511 - 138 - 12 = 361.
        val pageWidth = 595
        val pageHeight = 842
        val margin = 42
        val contentWidth = pageWidth - margin * 2
        val amountWidth = 138
        var pageNumber = 0
        // Stays null outside a page, and draw fails fast if it is called then.
        var page: PdfDocument.Page? = null
        var y = margin

        // StaticLayout draws at the canvas origin, so the canvas is translated first and restored
        // afterwards so offsets do not accumulate.
        fun draw(layout: StaticLayout, x: Int, top: Int) = checkNotNull(page).canvas.run {
            save(); translate(x.toFloat(), top.toFloat()); layout.draw(this); restore()
        }

        // The footer sits at y = 814, below the 800-point body limit, so body text never overlaps
        // it. Pages after the first repeat the title and number before the body resumes.
        fun startPage() {
            page?.let(document::finishPage)
            pageNumber += 1
            page = document.startPage(
                PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create(),
            )
            y = margin
            draw(layout("Page $pageNumber", contentWidth, 10f, end = true), margin, pageHeight - 28)
            if (pageNumber > 1) {
                val repeat = layout("${record.title} ${record.number} (continued)", contentWidth, 14f, bold = true)
                draw(repeat, margin, y)
                y += repeat.height + 18
            }
        }

        // A block taller than a whole page still gets a fresh page but overflows it.
        fun ensureSpace(height: Int) {
            if (y + height > pageHeight - margin) startPage()
        }

        fun paragraph(text: String, size: Float = 12f, bold: Boolean = false, gap: Int = 5) {
            // The text is cut to 600 characters before runs of whitespace, including newlines, are
            // collapsed to single spaces.
            val block = layout(text.take(600).replace(Regex("\\s+"), " "), contentWidth, size, bold)
            ensureSpace(block.height + gap)
            draw(block, margin, y)
            y += block.height + gap
        }

        fun row(label: String, value: String, bold: Boolean) {
            val left = layout(label.take(600), contentWidth - amountWidth - 12, 12f, bold)
            val right = layout(value, amountWidth, 12f, bold, end = true)
            val height = maxOf(left.height, right.height)
            ensureSpace(height + 8)
            draw(left, margin, y)
            // The value column starts at x = 595 - 42 - 138 = 415.
            draw(right, pageWidth - margin - amountWidth, y)
            y += height + 8
        }

        try {
            startPage()
            paragraph(tenant.name, 16f, true)
            tenant.address.takeIf(String::isNotBlank)?.let { paragraph(it) }
            tenant.phone.takeIf(String::isNotBlank)?.let { paragraph(it) }
            tenant.gstin.takeIf(String::isNotBlank)?.let { paragraph("BIN  $it") }
            y += 13
            paragraph("${record.title} ${record.number}", 24f, true)
            paragraph("Date  ${formatDate(record.date)}")
            paragraph("Customer  ${record.party}")
            record.references.forEach { paragraph(it) }
            y += 16
            row("Item", "Amount (BDT)", true)
            record.lines.forEach { line ->
                val name = layout(line.name.take(600), contentWidth - amountWidth - 12, 12f, true)
                val details = layout(line.details.take(600), contentWidth - amountWidth - 12, 10f)
                val amount = layout(bdt(line.total), amountWidth, 12f, end = true)
                // The row height is the larger of name plus a 3-point gap plus details, and the
                // amount.
                val height = maxOf(name.height + details.height + 3, amount.height)
                ensureSpace(height + 12)
                draw(name, margin, y)
                draw(details, margin, y + name.height + 3)
                draw(amount, pageWidth - margin - amountWidth, y)
                y += height + 12
            }
            y += 8
            // Reserves about 26 points per total up front so the totals block moves to a new page
            // as a whole when it would otherwise split.
            ensureSpace(record.totals.size * 26)
            // Only the last pair, the document total, is drawn bold.
            record.totals.forEachIndexed { index, (label, value) ->
                row(label, bdt(value), index == record.totals.lastIndex)
            }
            // Clearing page stops the finally block from finishing the same page twice.
            document.finishPage(checkNotNull(page))
            page = null
            file.outputStream().use(document::writeTo)
            return file
        } finally {
            // Runs only when an exception interrupted a page, so close happens with no page left
            // open.
            page?.let(document::finishPage)
            document.close()
        }
    } catch (exception: Exception) {
        file.delete()
        throw exception
    }
}

/**
 * ALIGN_OPPOSITE right-aligns left-to-right text. Disabling font padding keeps the measured
 * heights, and so the y arithmetic, tight.
 */
private fun layout(
    text: String,
    width: Int,
    size: Float,
    bold: Boolean = false,
    end: Boolean = false,
) = StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.rgb(20, 36, 40)
    textSize = size
    typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}, width)
    .setAlignment(if (end) Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_NORMAL)
    .setIncludePad(false).build()
