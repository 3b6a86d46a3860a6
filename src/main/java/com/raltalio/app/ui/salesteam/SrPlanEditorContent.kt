/*
 * Renders a route picker that edits a caller-owned list of selected route names. The chips show
 * the snapshot's available routes merged with the routes already selected, so a pick stays visible
 * even when it is absent from the snapshot. Tapping a chip toggles that route. A text field and
 * button append a trimmed typed name and then clear the field. All state lives in the MutableState
 * holders passed in, so every edit is kept by the caller and triggers recomposition.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.SalesTeamSnapshot

/**
 * Plan-editor body: route chips from the party list plus a custom
 * route field.
 */
@Composable
internal fun PlanEditorContent(
    snapshot: State<SalesTeamSnapshot>,
    routes: MutableState<List<String>>,
    customRoute: MutableState<String>,
) {
    // Assigns a new list instead of mutating it, which lets Compose see the change; for example,
    // toggling "A" on ["A","B"] gives ["B"], and toggling "C" gives ["A","B","C"].
    fun toggleRoute(route: String) {
        routes.value = if (routes.value.contains(route)) routes.value - route
        else routes.value + route
    }
    Column {
        // Known routes first, then any picked ones not in the party list.
        val options = (snapshot.value.availableRoutes + routes.value).distinct()
        // Options are empty only when the snapshot has no routes and nothing is selected yet.
        if (options.isEmpty()) {
            Text(
                "No routes in the party list yet. Type one below.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Chip order follows options: snapshot routes first, then extra selections in the
                // order they were picked, since distinct keeps each name's first occurrence.
                options.forEach { route ->
                    val selected = routes.value.contains(route)
                    FilterChip(
                        selected = selected,
                        onClick = { toggleRoute(route) },
                        label = { Text(route) },
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = customRoute.value,
                onValueChange = { customRoute.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Or type a route") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    val name = customRoute.value.trim()
                    if (name.isNotBlank()) {
                        // Trimming first means "  Van 3 " is stored as "Van 3", and the contains
                        // check stops a second copy of an existing name.
                        if (!routes.value.contains(name)) routes.value = routes.value + name
                        // The field clears even when the typed name was already selected.
                        customRoute.value = ""
                    }
                },
                enabled = customRoute.value.isNotBlank(),
                shape = RoundedCornerShape(12.dp),
            ) { Text("Add") }
        }
    }
}
