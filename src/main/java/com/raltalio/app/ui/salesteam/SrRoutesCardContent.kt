/*
 * Renders the body of the routes card. It shows either a hint that no routes are assigned, or a
 * sideways-scrolling row of teal pills, one per route, followed by a route count. Users whose role
 * can manage the team then see a primary-coloured hint, and its wording depends on whether the rep
 * already has a plan.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.SrPerformance
import com.raltalio.app.ui.components.StatusPill
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

@Composable
internal fun SrRoutesCardContent(
    performance: SrPerformance,
    session: Session,
) {
    Column {
        if (performance.routes.isEmpty()) {
            Text(
                "No routes assigned. Add them from the plan so the rep knows the beat.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // The scroll state lets the user swipe sideways to reach pills that don't fit within
            // the card width.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.horizontalScroll(rememberScrollState()),
            ) {
                for (route in performance.routes) {
                    StatusPill(route, Teal700, Teal100)
                }
            }
            Spacer(Modifier.height(8.dp))
            val routeCount = performance.routes.size
            // The count sets the plural: 1 gives "1 route on this beat." and 3 gives "3 routes on
            // this beat."
            Text(
                "$routeCount route${if (routeCount == 1) "" else "s"} on this beat.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // This block sits outside the empty check, so managers see it whether or not any routes
        // exist.
        if (session.role.canManageTeam) {
            Spacer(Modifier.height(10.dp))
            // hasPlan picks the text: with a plan it points to editing, and without one it asks
            // for a monthly target first.
            Text(
                if (performance.hasPlan)
                    "Edit the target, commission or routes from the pencil above."
                else
                    "Set a monthly target to start tracking this rep.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
