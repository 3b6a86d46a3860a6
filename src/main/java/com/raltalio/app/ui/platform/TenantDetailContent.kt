package com.raltalio.app.ui.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import com.raltalio.app.core.db.Tenant
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.DividerLine
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.TenantStatusPill
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

// Header content on PlatformTenantDetailScreen: store name + status, workspace
// code, plan + MRR, and trial expiry for trialing tenants.
@Composable
private fun TenantHeaderCard(
    tenant: Tenant,
    overview: TenantOverview?,
    status: TenantStatus,
    trialDaysLeft: Long?,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Teal100),
            contentAlignment = Alignment.Center,
        ) {
            // Decorative icon; the store name beside it carries the meaning.
            Icon(
                Icons.Outlined.Storefront,
                contentDescription = null,
                tint = Teal700,
                modifier = Modifier.size(22.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        // Weighted to take the width left after the icon, spacer and pill are measured, so a long
        // name cannot push the status pill off the row.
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
    // The plan code is lowercased and then its first letter is capitalised, so "PRO" shows as
    // "Pro" and "PRO_PLUS" as "Pro_plus".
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
    // The trial row appears only for TRIAL status, even when other statuses still carry
    // trialEndsAt.
    if (status == TenantStatus.TRIAL) {
        // Days left is clamped at zero, so a trial that already ended shows "0 days" instead of a
        // negative count. A missing end date shows "—" for the whole value.
        val trialCountdown =
            tenant.trialEndsAt?.let { "${formatDate(it)} · ${trialDaysLeft?.coerceAtLeast(0L)} days" }
                ?: "—"
        KeyValueRow("Trial ends", trialCountdown)
    }
}
