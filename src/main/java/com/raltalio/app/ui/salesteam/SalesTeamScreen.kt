package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.SalesTeamSnapshot
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.SrPerformance
import com.raltalio.app.core.util.formatMonth
import com.raltalio.app.core.util.formatPaiseShort
import com.raltalio.app.core.util.monthEndExclusive
import com.raltalio.app.core.util.startOfMonth
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.DetailScaffold
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Teal700

/** This month's sales-team board: the team's progress, then one row per rep that opens the rep. */
@Composable
fun SalesTeamScreen(
    container: AppContainer,
    session: Session,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val tenantId = session.tenantId ?: return
    val monthStart = remember { startOfMonth() }
    val monthEnd = remember { monthEndExclusive(monthStart) }
    val snapshot = remember(tenantId) { container.salesTeam.observeTeam(tenantId, monthStart, monthEnd) }
        .collectAsStateWithLifecycle(SalesTeamSnapshot())

    DetailScaffold(title = "Sales team", subtitle = formatMonth(monthStart), onBack = onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item { AppCard(innerPadding = PaddingValues(16.dp)) { SalesTeamContent(snapshot) } }
            item { SectionHeader("Sales reps") }
            items(snapshot.value.members, key = { it.userId }) { rep ->
                RepRow(rep) { onNavigate(Routes.srDetail(rep.userId)) }
            }
            if (snapshot.value.members.isEmpty()) {
                item { EmptyState(Icons.Outlined.Groups, "No sales reps yet", "Team members with a selling role appear here.") }
            }
        }
    }
}

@Composable
private fun RepRow(rep: SrPerformance, onClick: () -> Unit) {
    AppCard(modifier = Modifier.padding(vertical = 4.dp), onClick = onClick, innerPadding = PaddingValues(13.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            InitialsAvatar(rep.name, size = 40.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(rep.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    if (rep.hasPlan) "${formatPaiseShort(rep.netPaise)} of ${formatPaiseShort(rep.targetPaise)} target"
                    else "${formatPaiseShort(rep.netPaise)} net · no target",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    if (rep.hasPlan) "${rep.percentOfTarget}%" else "—",
                    style = MaterialTheme.typography.titleSmall,
                    color = if (rep.targetMet) Green700 else Teal700,
                )
                Text(
                    "Commission ${formatPaiseShort(rep.commissionPaise)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        if (rep.hasPlan) {
            Spacer(Modifier.height(8.dp))
            ProgressTrack(rep.progress, if (rep.targetMet) Green700 else Teal700)
        }
    }
}

/** Thin rounded bar for progress toward a target, 0f..1f. */
@Composable
internal fun ProgressTrack(progress: Float, color: Color) {
    LinearProgressIndicator(
        progress = { progress },
        modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
        color = color,
        trackColor = MaterialTheme.colorScheme.surfaceVariant,
    )
}

/** A small label over its value. */
@Composable
internal fun MiniStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
    }
}
