package com.raltalio.app.core.model

/**
 * Builds and totals priced order/invoice lines:
 *
 *   base     = qty × unit
 *   discount = round(base × discountPct% )
 *   taxable  = base − discount
 *   tax      = round(taxable × taxPct% )
 *   total    = taxable + tax
 */
object Pricing {

    /** Prices one line. Lenient: clamps the discount % into 0..100 rather than throwing. */
    fun price(
        productId: String,
        unitPricePaise: Long,
        taxPercent: Int,
        qty: Int,
        discountPercent: Int = 0,
    ): PricedLine {
        val base = unitPricePaise * qty.toLong()
        val disc = discountPercent.coerceIn(0, 100)
        // Adding 50 before dividing by 100 rounds half up for non-negative amounts: 1999 at 5%
        // gives 10045 / 100 = 100.
        val discountPaise = (base * disc + 50L) / 100L
        val taxable = base - discountPaise
        val taxPaise = (taxable * taxPercent + 50L) / 100L
        return PricedLine(
            productId, qty, unitPricePaise,
            base, disc, discountPaise,
            taxPercent, taxPaise, taxable + taxPaise,
        )
    }

    /**
     * The grand total matches the sum of line totals, since each line total is base minus discount
     * plus tax.
     */
    fun totals(lines: List<PricedLine>): PriceTotals {
        val subtotal = lines.sumOf { it.basePaise }
        val discount = lines.sumOf { it.discountPaise }
        val tax = lines.sumOf { it.taxPaise }
        return PriceTotals(subtotal, discount, tax, subtotal - discount + tax)
    }
}
