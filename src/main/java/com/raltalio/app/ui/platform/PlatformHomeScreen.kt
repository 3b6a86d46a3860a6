package com.raltalio.app.ui.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Filter2
import androidx.compose.material.icons.outlined.Grid3x3
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.LocalHospital
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.repo.PlatformStats
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.TenantStatusPill
import com.raltalio.app.ui.theme.AccentPurple
import com.raltalio.app.ui.theme.Blue
import com.raltalio.app.ui.theme.BorderLight
import com.raltalio.app.ui.theme.Content3
import com.raltalio.app.ui.theme.Cyan
import com.raltalio.app.ui.theme.Danger
import com.raltalio.app.ui.theme.Teal
import com.raltalio.app.ui.theme.Warning

import kotlinx.coroutines.launch

@Composable
fun PlatformHomeScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // remember keeps one Flow instance across recompositions; creating it inline would hand
    // collectAsStateWithLifecycle a new flow each time and restart collection. The list starts
    // empty, so "No tenants yet." shows until the first emission.
    val overviews by remember { container.saas.observeOverviews() }.collectAsStateWithLifecycle(emptyList())
    // Default PlatformStats() values are shown until the first emission.
    val stats by remember { container.saas.observePlatformStats() }.collectAsStateWithLifecycle(
        PlatformStats(),
    )

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 28.dp),
    ) {
        // ── Header: greeting + platform summary ─────────────────────────
        item {
            // The status-bar inset sits on the first lazy item rather than the list, so it scrolls
            // away with the header.
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                GreetingRow(session = session)
                MentionedOverviewCard(
                    totalTenants = stats.totalTenants,
                    openRequests = stats.openRequests,
                )
                // The coroutine lives in the composition scope and is cancelled if this screen
                // leaves composition mid-call. Each tap launches a separate call.
                TextButton(onClick = { scope.launch { container.saas.provisionStarterTenant() } }) {
                    Text("Provision starter tenant", color = Blue, fontSize = 12.sp)
                }
            }
        }

        // ── Platform overview stats ──────────────────────────────────────
        item {
            Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp)) {
                SectionHeaderRow(
                    title = "Platform Overview",
                    actionLabel = "Open Tenants",
                    actionTint = Blue,
                    onAction = null,
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
                )
                AppCard {
                    StatsGrid(
                        listOf(
                            StatTile("Total Tenants", stats.totalTenants, Blue),
                            StatTile("Total Users", stats.totalUsers, Cyan),
                            StatTile("Total Devices", stats.totalDevices, Teal),
                            StatTile("Total Storage", stats.totalStorageCostCents, Warning, suffix = "¢"),
                            StatTile("Open Requests", stats.openRequests, Danger),
                        ),
                    )
                }
            }
        }

        // ── Quick actions (manage tenants, super apps, billing, …) ───────
        item {
            // Padding comes after horizontalScroll, so the 18dp inset is part of the scrolled
            // content and scrolls away with the tiles. Five 120dp tiles plus four 10dp gaps come
            // to 640dp, which is why the row scrolls.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                PlatformAction("Manage Tenants", "Tenants", Icons.Outlined.Filter2, Blue, Modifier.width(120.dp)) {
                    navigate(Routes.PLATFORM_TENANTS)
                }
                PlatformAction("Super Apps", "Apps", Icons.Outlined.Grid3x3, Cyan, Modifier.width(120.dp)) {
                    navigate(Routes.PLATFORM_SUPER_APPS)
                }
                PlatformAction("Billing", "Invoices", Icons.Outlined.Receipt, Teal, Modifier.width(120.dp)) {
                    navigate(Routes.PLATFORM_BILLING)
                }
                PlatformAction("Onboarding", "New tenants", Icons.Outlined.Group, AccentPurple, Modifier.width(120.dp)) {
                    navigate(Routes.PLATFORM_ONBOARDING)
                }
                PlatformAction("Diagnostics", "Health", Icons.Outlined.LocalHospital, Warning, Modifier.width(120.dp)) {
                    navigate(Routes.PLATFORM_DIAGNOSTICS)
                }
            }
        }

        // ── Tenants directory ────────────────────────────────────────────
        item {
            Column {
                SectionHeaderRow(
                    title = "Tenant Directory",
                    actionLabel = "Manage",
                    onAction = { navigate(Routes.PLATFORM_TENANTS) },
                )
                if (overviews.isEmpty()) {
                    Text("No tenants yet.", color = Content3, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 18.dp))
                } else {
                    // At most six tenants are listed. The rest are reached only through the Manage
                    // action.
                    overviews.take(6).forEach { overview ->
                        AppCard(modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    modifier = Modifier
                                        .size(34.dp)
                                        .clip(CircleShape)
                                        .background(Blue.copy(alpha = 0.12f)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // take(1) on an empty name yields an empty string, so the
                                    // avatar is blank rather than throwing.
                                    Text(
                                        overview.tenant.name.take(1),
                                        color = Blue,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                                Spacer(Modifier.width(12.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(overview.tenant.name, style = MaterialTheme.typography.titleSmall)
                                    // Storage is shown in raw cents here too, matching the stats
                                    // tile.
                                    Text(
                                        "${overview.userCount} users · ${overview.deviceCount} devices · ${overview.storageCostCents}¢ storage",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = Content3,
                                    )
                                }
                                StatusPillFor(overview.tenant.status)
                            }
                        }
                    }
                }
            }
        }

        // ── API & account credentials ────────────────────────────────────
        item {
            Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) {
                SectionHeaderRow(
                    title = "API & Account",
                    actionLabel = null,
                    onAction = null,
                    modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
                )
                AppCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .background(Blue.copy(alpha = 0.12f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Outlined.VpnKey, null, tint = Blue, modifier = Modifier.size(18.dp))
                        }
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Tenant API & credentials", style = MaterialTheme.typography.titleSmall)
                            Text(
                                "HTTPS · sync & REST v1",
                                style = MaterialTheme.typography.bodySmall,
                                color = Content3,
                            )
                        }
                        Icon(Icons.Outlined.ChevronRight, null, tint = Content3)
                    }
                    Spacer(Modifier.height(10.dp))
                    // Shows up to two tenants. With an empty list only the credentials header row
                    // renders.
                    overviews.take(2).forEachIndexed { index, overview ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(overview.tenant.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                            TextButton(onClick = { navigate(Routes.PLATFORM_TENANTS) }) {
                                Text("Manage", color = Blue, fontSize = 12.sp)
                            }
                        }
                        // Dividers go only between rows. With two tenants one divider follows
                        // index 0. With one tenant minOf gives a bound of 0, so none is drawn.
                        if (index < (minOf(overviews.size, 2) - 1)) {
                            HorizontalDivider(color = BorderLight, modifier = Modifier.padding(vertical = 8.dp))
                        }
                    }
                }
            }
        }
    }
}

// Unknown status names render no pill.
@Composable
fun StatusPillFor(status: String) {
    // valueOf needs the exact, case-sensitive enum constant name and throws
    // IllegalArgumentException otherwise. runCatching turns that into null.
    val mapped = runCatching { TenantStatus.valueOf(status) }.getOrNull()
    if (mapped != null) TenantStatusPill(mapped)
}

/**
 * Fixed-size action tile: tinted icon circle, a label, and a one-line caption. The whole card is
 * the click target.
 */
@Composable
private fun PlatformAction(
    label: String,
    caption: String,
    icon: ImageVector,
    tint: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    AppCard(modifier = modifier, onClick = onClick, contentPadding = PaddingValues(12.dp)) {
        Column {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(tint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, tint = tint, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.height(8.dp))
            Text(label, style = MaterialTheme.typography.labelLarge)
            // The caption is held to one ellipsized line so that tiles of the same fixed width
            // keep the same height.
            Text(caption, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
