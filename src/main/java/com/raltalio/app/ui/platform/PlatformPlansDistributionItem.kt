/*
 * Shows a card listing each plan's name beside how many tenant overviews carry that plan's code,
 * followed by a note that the pricing is demo data.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.Plan
import com.raltalio.app.core.db.TenantOverview
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DemoNote
import com.raltalio.app.ui.components.SectionHeader

/**
 * Lists every plan with the number of workspaces subscribed to it.
 */
@Composable
internal fun LazyItemScope.PlatformPlansDistributionItem(
    plans: State<List<Plan>>,
    overviews: State<List<TenantOverview>>,
) {
    SectionHeader("Distribution")
    AppCard(
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        content = {
            Column {
                // Rows keep the order of plans.value, and reading both State values here makes the
                // card recompose when either list changes.
                for (
                    plan: Plan in plans.value
                ) {
                    // Each plan scans every overview, so a plan with no matches reads "0
                    // workspaces", an overview whose planCode matches no plan is never counted,
                    // and two plans sharing a code show the same count.
                    val count: Int = overviews.value.count { o -> o.planCode == plan.code }
                    Row(
                        modifier = Modifier.padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the name the leftover width, which keeps the count at
                        // the right edge.
                        Text(
                            text = plan.name,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The raw count gets a fixed suffix, so 3 matching overviews show "3
                        // workspaces".
                        Text(
                            text = "$count workspaces",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        },
    )
    Spacer(modifier = Modifier.height(14.dp))
    // This text is fixed and shows whatever the plan data holds.
    DemoNote(
        "Pricing is demo data. Raltalio uses monthly recurring plans with a 14-day " +
            "trial; no payment gateway is connected.",
    )
}
