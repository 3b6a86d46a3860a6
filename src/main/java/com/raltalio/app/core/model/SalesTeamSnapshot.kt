package com.raltalio.app.core.model

/**
 * The whole Sales Team dashboard payload as one snapshot — team progress + the member table.
 */
data class SalesTeamSnapshot(
    val members: List<SrPerformance> = emptyList(),
    val targetPaise: Long = 0L,
    val billedPaise: Long = 0L,
    val returnedPaise: Long = 0L,
    val netPaise: Long = 0L,
    val commissionPaise: Long = 0L,
    val orders: Int = 0,
    val availableRoutes: List<String> = emptyList(), // routes represented in the team
) {
    /** Team achieved toward target, 0f..1f, for the progress bar. */
    val progress: Float get() =
        if (targetPaise <= 0L) 0f
        else (netPaise.coerceAtLeast(0L).toDouble() / targetPaise).coerceIn(0.0, 1.0).toFloat()

}
