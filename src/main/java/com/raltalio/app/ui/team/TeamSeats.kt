/*
 * Renders a team seat-usage summary: a header row with a decorative group badge, a title and a
 * permissions hint, followed by a usage bar built from plan entitlements. The row, spacer and bar
 * are emitted straight into the caller's layout with no container of their own, so the caller's
 * layout decides how they stack.
 */
package com.raltalio.app.ui.team

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.ui.components.UsageBar
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

@Composable
internal fun TeamSeats(active: List<User>, entitlementsState: State<Entitlements?>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(Teal100),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and the title text carries the meaning.
            Icon(Icons.Outlined.Groups, contentDescription = null, modifier = Modifier.size(19.dp), tint = Teal700)
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the width left after the 38dp badge and 10dp gap, so
        // the hint wraps instead of overflowing.
        Column(Modifier.weight(1f)) {
            Text("Seats used", style = MaterialTheme.typography.titleSmall)
            Text(
                "Owners and admins can add or deactivate members.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    // Reading the state's value here makes this composable recompose when the entitlements change.
    val entitlements = entitlementsState.value
    // Without entitlements, show the trial plan with the locally known active members.
    UsageBar(
        label = "${entitlements?.planName ?: "Trial"} plan",
        used = entitlements?.usedUsers ?: active.size,
        max = entitlements?.maxUsers ?: 3,
    )
}
