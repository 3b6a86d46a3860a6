/*
 * Lists every subscription plan with its price and limits, then a distribution item built from the
 * same plans and the tenant overviews. Both flows come from container.saas, are remembered once
 * while the screen is in composition, and start from empty lists until they emit. The header stays
 * fixed while the plan cards scroll below it.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.KeyValueRow
import com.raltalio.app.ui.components.ScreenHeader

/** Platform owner: each plan's price and limits, and how many workspaces are on it. */
@Composable
fun PlatformPlansScreen(container: AppContainer) {
    // remember has no keys, so each flow is created once when the screen enters composition and
    // reused on every recomposition.
    val plans = remember { container.saas.observePlans() }.collectAsStateWithLifecycle(emptyList())
    // Overviews are not drawn by the plan cards; they are collected only to feed the distribution
    // item at the end.
    val overviews = remember { container.saas.observeOverviews() }.collectAsStateWithLifecycle(emptyList())
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(title = "Plans", subtitle = "Pricing & limits")
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // Cards are keyed by plan code, so codes must be unique or LazyColumn throws.
            items(plans.value, key = { it.code }) { plan ->
                AppCard(modifier = Modifier.padding(vertical = 4.dp), contentPadding = PaddingValues(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the name column take the spare width, which keeps the
                        // monthly price at the card's right edge.
                        Column(Modifier.weight(1f)) {
                            Text(plan.name, style = MaterialTheme.typography.titleSmall)
                            Text(plan.tagline, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Text("${formatPaise(plan.priceMonthlyPaise)}/month", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Users, orders and warehouses are printed as raw numbers. Only products are
                    // mapped: a value at or above Entitlements.UNLIMITED reads "Unlimited", while
                    // 250 reads "250".
                    KeyValueRow("Users", plan.maxUsers.toString())
                    // Products at or above Entitlements.UNLIMITED count as unlimited, as for a workspace.
                    KeyValueRow("Products", if (plan.maxProducts >= Entitlements.UNLIMITED) "Unlimited" else plan.maxProducts.toString())
                    KeyValueRow("Orders / month", plan.maxOrdersPerMonth.toString())
                    KeyValueRow("Warehouses", plan.maxWarehouses.toString())
                }
            }
            // The distribution item follows the last plan and receives the State objects rather
            // than their values, so it reads the current lists itself when drawn.
            item { PlatformPlansDistributionItem(plans, overviews) }
        }
    }
}
