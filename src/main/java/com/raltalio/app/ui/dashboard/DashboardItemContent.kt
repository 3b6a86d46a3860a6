package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.DashboardStats
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.repo.DashboardData
import com.raltalio.app.ui.components.AppCard

internal class DashboardItemContent(
    private val navigate: (String) -> Unit,
    private val session: Session?,
    private val stats: DashboardStats,
    private val dataState: State<DashboardData>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(18.dp))
            AppCard(
                onClick = { navigate("subscription") },
                contentPadding = PaddingValues(14.dp),
            ) {
                // The State object is handed on rather than its value, so this block never reads
                // it and does not subscribe to data changes itself.
                DashboardSubCardContent(session = session, stats = stats, dataState = dataState)
            }
            Spacer(Modifier.height(16.dp))
            // fillMaxWidth is what lets TextAlign.Center take effect, since the column aligns
            // children to the start and a wrap-content Text would hug the left edge.
            Text(
                "Raltalio · data stored on this device",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        }
    }
}
