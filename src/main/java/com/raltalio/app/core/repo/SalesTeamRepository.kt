package com.raltalio.app.core.repo

import com.raltalio.app.core.db.Order
import com.raltalio.app.core.model.OrderStatus

/**
 * True when the order was billed (confirmedAt, else placedAt) within [from] until [to] and is
 * confirmed or delivered. Drafts are excluded.
 */
private fun Order.countsIn(from: Long, to: Long) =
    (confirmedAt ?: placedAt).let { it in from until to } &&
        (status == OrderStatus.CONFIRMED || status == OrderStatus.DELIVERED)
