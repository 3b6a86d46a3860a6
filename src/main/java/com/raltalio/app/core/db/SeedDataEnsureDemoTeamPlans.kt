/*
 * Calls seedDemoPlan for one sales user in each tenant, passing two numbers and comma-separated
 * names.
 */
package com.raltalio.app.core.db

// Demo plans for the two tenants.
suspend fun ensureDemoTeamPlans(db: AppDatabase) {
    SeedData.seedDemoPlan(db, "usr_sun_sales", "tnt_sunrise", 6_000_000L, 250, "Mirpur,Uttara,Mohammadpur,Gulshan")
    SeedData.seedDemoPlan(db, "usr_meg_sales", "tnt_meghna", 1_000_000L, 200, "Agrabad,GEC,Halishahar")
}
