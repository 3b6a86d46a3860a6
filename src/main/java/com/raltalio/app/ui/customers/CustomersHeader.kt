/*
 * Builds the top block of the customers list: a primary-coloured summary card, a search field and
 * a horizontally scrolling row of route filter chips. The caller owns the query and route filter
 * as MutableState. This code only writes them from user input and does no filtering itself. A null
 * route filter means no route is chosen, which the "All" chip stands for.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.CustomerBalance
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.SearchField

/**
 * totalOutstanding goes to formatPaise, so it is an amount in paise. overLimit is shown as given
 * and is not recounted from customers.
 */
@Composable
internal fun LazyItemScope.CustomersHeader(
    query: MutableState<String>,
    totalOutstanding: Long,
    overLimit: Int,
    customers: State<List<CustomerBalance>>,
    routeFilter: MutableState<String?>,
    routes: List<String>,
) {
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        AppCard(
            containerColor = MaterialTheme.colorScheme.primary,
            contentPadding = PaddingValues(16.dp),
        ) {
            CustomersSummaryContent(
                totalOutstanding = totalOutstanding,
                overLimit = overLimit,
                customers = customers,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Every keystroke is written straight into query, which the caller holds.
        SearchField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = "Search shop, contact or phone",
        )
        Spacer(Modifier.height(10.dp))
        // horizontalScroll lets the chip row run past the screen width when there are many routes.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This chip is selected exactly when routeFilter is null. Tapping it always sets null,
            // so tapping it again does not turn it off.
            FilterChip(
                selected = routeFilter.value == null,
                onClick = { routeFilter.value = null },
                label = AllChipLabel,
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
            )
            // There is one chip per entry in routes, matched by string equality, so duplicate
            // route names would all show as selected together. Example: with routeFilter "North",
            // tapping North sets null and tapping South sets "South".
            routes.forEach { route ->
                val selected = routeFilter.value == route
                FilterChip(
                    selected = selected,
                    // Tapping the active route clears the filter.
                    onClick = { routeFilter.value = if (routeFilter.value == route) null else route },
                    label = { RouteChipLabel(route) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    ),
                )
            }
        }
    }
}

/** Summary inside the header card; its text takes the card's content colour. */
@Composable
private fun CustomersSummaryContent(totalOutstanding: Long, overLimit: Int, customers: State<List<CustomerBalance>>) {
    Text("Total outstanding", style = MaterialTheme.typography.labelMedium)
    Text(formatPaise(totalOutstanding), style = MaterialTheme.typography.headlineSmall)
    // The count is the size of the list as passed in. For example, 12 entries with overLimit 3
    // reads "12 parties · 3 over limit".
    Text("${customers.value.size} parties · $overLimit over limit", style = MaterialTheme.typography.labelSmall)
}

/**
 * A top-level value, so the All chip gets the same label lambda instance on every recomposition.
 */
private val AllChipLabel: @Composable () -> Unit = { Text("All") }

@Composable
private fun RouteChipLabel(route: String) {
    Text(route)
}
