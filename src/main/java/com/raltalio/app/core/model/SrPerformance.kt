package com.raltalio.app.core.model

/**
 * One rep's target and achievement. [active] distinguishes current reps from ones who
 * have left; [hasPlan] tells whether the rep has a sales plan.
 */
data class SrPerformance(
    val userId: String,
    val name: String,
    val phone: String,
    val role: UserRole,
    val routes: List<String>,
    val targetPaise: Long,
    val commissionBps: Int,
    val billedPaise: Long,
    val returnedPaise: Long,
    val orders: Int,
    val active: Boolean,
    val hasPlan: Boolean,
) {
    /** Net sales = billed − returned. */
    val netPaise: Long get() = billedPaise - returnedPaise

    // Net clamped at zero; progress, percentage and remaining are computed from this.
    val countablePaise: Long get() = netPaise.coerceAtLeast(0L)

    /** Commission earned on net sales. */
    val commissionPaise: Long get() = SalesTeam.commissionFor(netPaise, commissionBps)

    /** Progress toward target, 0f..1f (capped at 1 for the bar). */
    val progress: Float get() =
        if (targetPaise <= 0) 0f
        else (countablePaise.toDouble() / targetPaise).coerceIn(0.0, 1.0).toFloat()

    /** Percentage of target achieved (can exceed 100). */
    val percentOfTarget: Int get() =
        if (targetPaise <= 0) 0 else ((countablePaise * 100) / targetPaise).toInt()

    /**
     * Uses the clamped net, so a negative net leaves the whole target remaining: target 1000, net
     * −200 gives 1000. Zero once the target is reached.
     */
    val remainingPaise: Long get() = (targetPaise - countablePaise).coerceAtLeast(0L)

    /**
     * A zero or negative target is never met, even though remainingPaise is then zero.
     */
    val targetMet: Boolean get() = targetPaise > 0 && countablePaise >= targetPaise
}
