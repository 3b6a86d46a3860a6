/*
 * Draws a team sales summary from a SalesTeamSnapshot: a header with a count of reps and a
 * percentage, the net sales figure against the target, a progress bar, and a row with billed,
 * returns and commission amounts. Each part reads snapshot.value directly, so the card recomposes
 * whenever that State changes. Every target-dependent element checks targetPaise > 0 on its own
 * and falls back to a neutral display when no target is set.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.SalesTeamSnapshot
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

@Composable
internal fun SalesTeamContent(snapshot: State<SalesTeamSnapshot>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The round tinted badge is decorative, and the icon's null contentDescription makes
            // accessibility services skip it.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(Teal100),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.TrendingUp,
                    contentDescription = null,
                    tint = Teal700,
                    modifier = Modifier.size(19.dp),
                )
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) makes this column take all leftover width, which pushes the percentage
            // text to the right edge of the header row.
            Column(Modifier.weight(1f)) {
                Text("Team target", style = MaterialTheme.typography.titleSmall)
                // Only members with both hasPlan and active set are counted; for example, five
                // members where three have a plan and two of those are active gives "2 reps on a
                // target".
                val active = snapshot.value.members.count { it.hasPlan && it.active }
                Text(
                    text = "$active reps on a target",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // toInt truncates toward zero, so a progress of 0.876 shows as 87%; with no positive
            // target a dash appears instead of a percentage.
            Text(
                text = if (snapshot.value.targetPaise > 0)
                    "${(snapshot.value.progress * 100).toInt()}%" else "—",
                style = MaterialTheme.typography.titleMedium,
                color = Teal700,
            )
        }

        Spacer(Modifier.height(14.dp))

        // Hero figure — net achieved vs target
        Text(
            text = formatPaise(snapshot.value.netPaise),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // When no positive target is set, the subtitle drops the target amount and says so.
        Text(
            text = if (snapshot.value.targetPaise > 0)
                "net sales of ${formatPaise(snapshot.value.targetPaise)} target"
            else "net sales this month · no targets set",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Spacer(Modifier.height(10.dp))
        // The bar is forced empty when no positive target is set, so snapshot.progress is only
        // shown when a target exists.
        val progress = if (snapshot.value.targetPaise > 0)
            snapshot.value.progress else 0f
        // The bar turns Green700 only once net meets or passes a positive target; for example, net
        // 50,000 against target 50,000 is green, and 49,999 stays Teal700.
        ProgressTrack(
            progress = progress,
            color = if (snapshot.value.targetPaise > 0 &&
                snapshot.value.netPaise >= snapshot.value.targetPaise) Green700 else Teal700,
        )

        Spacer(Modifier.height(14.dp))

        // Mini-stats row: Billed | Returns | Commission
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            MiniStat(
                label = "Billed",
                value = formatPaiseShort(snapshot.value.billedPaise),
                modifier = Modifier.weight(1f),
            )
            // returnedPaise is negated before formatting so returns appear as a deduction; for
            // example, 1200 is passed as -1200.
            MiniStat(
                label = "Returns",
                value = formatPaiseShort(-snapshot.value.returnedPaise),
                modifier = Modifier.weight(1f),
            )
            MiniStat(
                label = "Commission",
                value = formatPaiseShort(snapshot.value.commissionPaise),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
