package com.raltalio.app.core.repo

import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.db.Subscription

/** Combines the observed subscription, plans and usage counts into one [SaasRepository.UsageBundle]. */
internal suspend fun usageBundle(
    subscription: Subscription?,
    plans: List<Plan>,
    products: Int,
    staff: Int,
    orders: Int,
) = SaasRepository.UsageBundle(subscription, plans, products, staff, orders)
