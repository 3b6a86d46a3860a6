package com.raltalio.app.ui.orders

import com.raltalio.app.core.model.PricedLine
import com.raltalio.app.core.model.StockRow

/** A draft order line: the stock row plus its priced result. */
internal data class DraftLine(val product: StockRow, val priced: PricedLine)
