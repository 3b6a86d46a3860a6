/*
 * Seeds plans first, then the Sunrise and Meghna data and a platform user, and subscribes Sunrise
 * to an active GROWTH plan.
 */
package com.raltalio.app.core.db

import com.raltalio.app.core.model.PlanCode
import com.raltalio.app.core.model.SubscriptionStatus

suspend fun seedAllDemoData(db: AppDatabase) {
    SeedData.seedPlans(db)
    val sunrise = SeedData.seedSunrise(db)
    SeedData.seedMeghna(db)
    SeedData.seedPlatformUser(db)
    // Tenant subscription for Sunrise
    SeedData.seedSubscription(db, sunrise, PlanCode.GROWTH, SubscriptionStatus.ACTIVE, 120L, 18L)
}
