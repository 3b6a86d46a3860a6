/*
 * Stateless composables that render one tenant's detail sections from a Tenant row, its optional
 * TenantOverview and optional Entitlements. The caller loads all data and passes TenantStatus
 * separately from the tenant, and that status alone picks the header pill, the trial row and the
 * access notice. While overview or entitlements are still null, the sections show "—" placeholders
 * or leave rows out, so they can be composed before loading finishes. The only upward event is the
 * plan "Change" action, which goes back to the caller through onChangePlan.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.InfoBanner
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.components.TenantStatusPill
import com.raltalio.app.ui.components.UsageBar
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

// Header content on PlatformTenantDetailScreen: store name + status, workspace
// code, plan + MRR, and trial expiry for trialing tenants.
@Composable
internal fun TenantHeaderCard(
    tenant: Tenant,
    overview: TenantOverview?,
    status: TenantStatus,
    trialDaysLeft: Long?,
) {
    // The storefront tile is decorative, with a null contentDescription, so screen readers skip it
    // and read the name and status text instead.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Teal100),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.Storefront,
                contentDescription = null,
                tint = Teal700,
                modifier = Modifier.size(22.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name column all leftover row width, which pushes the status pill to
        // the far right and lets long store names wrap before reaching it.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                tenant.name,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                "Created ${formatDate(tenant.createdAt)}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        TenantStatusPill(status = status)
    }
    DividerLine(modifier = Modifier.padding(vertical = 12.dp))
    KeyValueRow("Workspace code", tenant.code)
    // Only the first character is uppercased after lowercasing, so "GROWTH" shows as "Growth" and
    // "pro_plus" as "Pro_plus".
    KeyValueRow(
        "Plan",
        tenant.planCode.lowercase().replaceFirstChar { it.uppercase() },
    )
    // A tenant without a positive MRR has no billing yet, so it reads
    // "Trial (no billing)".
    KeyValueRow(
        "Monthly revenue",
        overview?.mrrPaise
            ?.takeIf { it > 0L }
            ?.let { formatPaise(it) }
            ?: "Trial (no billing)",
    )
    // The trial row appears only for TRIAL status, even if trialEndsAt is set on a tenant in
    // another status.
    if (status == TenantStatus.TRIAL) {
        // With no trialEndsAt the row shows "—". A negative day count from an already passed end
        // date is clamped, so -3 shows as "0 days".
        val trialCountdown =
            tenant.trialEndsAt?.let { "${formatDate(it)} · ${trialDaysLeft?.coerceAtLeast(0L)} days" }
                ?: "—"
        KeyValueRow("Trial ends", trialCountdown)
    }
}

/** The plan's limits with this workspace's usage against each; blank until entitlements load. */
@Composable
internal fun EntitlementsSection(entitlements: Entitlements?) {
    Column {
        SectionHeader("Entitlements")
        AppCard(contentPadding = PaddingValues(14.dp)) {
            if (entitlements != null) {
                UsageBar("Users", entitlements.usedUsers, entitlements.maxUsers)
                Spacer(Modifier.height(10.dp))
                // Unlimited products have no maximum to measure against, so the count shows as a
                // plain row instead of a usage bar.
                if (entitlements.unlimitedProducts) {
                    KeyValueRow("Products", "${entitlements.usedProducts} · unlimited")
                } else {
                    UsageBar("Products", entitlements.usedProducts, entitlements.maxProducts)
                }
                Spacer(Modifier.height(10.dp))
                UsageBar("Orders this month", entitlements.usedOrdersThisMonth, entitlements.maxOrdersPerMonth)
                Spacer(Modifier.height(10.dp))
                UsageBar("Warehouses", entitlements.usedWarehouses, entitlements.maxWarehouses)
            }
        }
    }
}

/** The owner and this month's activity, from the tenant row and its console overview. */
@Composable
internal fun UsageSection(current: Tenant, overview: TenantOverview?) {
    Column {
        SectionHeader("Owner & usage")
        AppCard(contentPadding = PaddingValues(14.dp)) {
            KeyValueRow("Owner", current.ownerName)
            KeyValueRow("Phone", current.phone)
            // Each count falls back to "—" separately when the overview has not loaded, while
            // owner and phone come straight from the tenant and are always shown.
            KeyValueRow("Active users", overview?.users?.toString() ?: "—")
            KeyValueRow("Active products", overview?.products?.toString() ?: "—")
            KeyValueRow("Orders this month", overview?.ordersThisMonth?.toString() ?: "—")
        }
    }
}

/**
 * Shows the plan name from entitlements once loaded and falls back to the tenant's raw plan code
 * before that. The price row and the feature lines appear only after entitlements arrive, and the
 * header's "Change" action calls onChangePlan.
 */
@Composable
internal fun PlanSection(current: Tenant, entitlements: Entitlements?, onChangePlan: () -> Unit) {
    Column {
        SectionHeader("Plan", action = "Change", onAction = onChangePlan)
        AppCard(contentPadding = PaddingValues(14.dp)) {
            KeyValueRow("Plan", entitlements?.planName ?: current.planCode)
            entitlements?.let { KeyValueRow("Price", "${formatPaise(it.pricePaise)}/month") }
            entitlements?.features?.forEach { feature ->
                Text("· $feature", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** What the bottom bar's status action does to the workspace's members. */
@Composable
internal fun ActionsSection(status: TenantStatus, current: Tenant) {
    Column(Modifier.padding(top = 16.dp)) {
        // Only SUSPENDED gets the suspended notice; every other status, including TRIAL, gets the
        // text explaining what suspending would do.
        if (status == TenantStatus.SUSPENDED) {
            InfoBanner("Workspace suspended", "Members of ${current.name} cannot sign in until it is reactivated.")
        } else {
            InfoBanner("Access", "Suspending ${current.name} stops its members from signing in until it is reactivated.")
        }
    }
}

/**
 * Renders just the plan's name as the chip label, with no price or code.
 */
@Composable
internal fun PlanChipLabel(plan: Plan) {
    Text(plan.name)
}
