/*
 * Renders an "Actions" section with a header over one row of three equal-width tiles. Each tile
 * passes its own fixed route string to the navigate callback given at construction, so navigation
 * is handled entirely by the caller.
 */
package com.raltalio.app.ui.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddBusiness
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Teal700

// ──────────────────────────────────────────────────────────────────────────────
//  Action row — three quick links
// ──────────────────────────────────────────────────────────────────────────────

internal class PlatformActionsItem(private val navigate: (String) -> Unit) {
    /**
     * Being an operator extension on LazyItemScope, it can only be invoked inside a lazy list
     * item, where it renders the whole section as one item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The 20dp horizontal padding wraps both the header and the row, keeping their edges
        // aligned.
        Column(Modifier.padding(horizontal = 20.dp)) {
            SectionHeader("Actions")
            // Top alignment keeps the tiles' top edges level even when their heights differ.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Giving each of the three tiles weight 1f splits the width left after the two
                // 10dp gaps equally, so a 320dp row leaves 300dp, or 100dp per tile.
                PlatformAction(
                    label   = "New workspace",
                    hint    = "Onboard a distributor",
                    icon    = Icons.Outlined.AddBusiness,
                    tint    = Teal700,
                    modifier = Modifier.weight(1f),
                    onClick = { navigate("platform/new") },
                )
                // The route string goes to navigate unchanged; nothing here checks that a matching
                // destination exists.
                PlatformAction(
                    label   = "All tenants",
                    hint    = "Usage & status",
                    icon    = Icons.Outlined.Storefront,
                    tint    = Blue700,
                    modifier = Modifier.weight(1f),
                    onClick = { navigate("platform/tenants") },
                )
                PlatformAction(
                    label   = "Plans",
                    hint    = "Pricing & limits",
                    icon    = Icons.Outlined.WorkspacePremium,
                    tint    = Amber600,
                    modifier = Modifier.weight(1f),
                    onClick = { navigate("platform/plans") },
                )
            }
        }
    }
}
