/*
 * Shows one tenant's product catalog as a single scrolling list: a header, search and filter
 * controls, then either product rows or an empty state. ProductsScreen collects the tenant's
 * products from container.catalog and holds the search text, chosen category and low-stock toggle
 * as saveable state. On each recomposition it derives the category list, filtered rows, low-stock
 * count and total stock value, and passes them to the private composables below. ProductRow draws
 * one product with a colour-coded stock badge, and all navigation goes through the navigate
 * callback with Routes values.
 */
package com.raltalio.app.ui.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.util.formatPaise
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.AppButton
import com.raltalio.app.ui.components.FilterHeader
import com.raltalio.app.ui.components.NoResultsEmpty
import com.raltalio.app.ui.components.ProductMonogram
import com.raltalio.app.ui.components.ScreenHeader
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red600

@Composable
fun ProductsScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // Without a tenant the composable returns before creating any state or emitting any UI, so
    // nothing is drawn.
    val tenantId = session.tenantId ?: return
    // Keyed on tenantId, so observeProducts runs once per tenant instead of on every
    // recomposition, which would restart collection each time.
    val productsFlow = remember(tenantId) { container.catalog.observeProducts(tenantId) }
    // Until the first emission the list is empty, so the empty state is shown with noData true
    // while loading.
    val products by productsFlow.collectAsStateWithLifecycle(initialValue = emptyList())
    var query by rememberSaveable { mutableStateOf("") }
    // Null means no category filter; rememberSaveable keeps the filters across configuration
    // changes.
    var selectedCategory by rememberSaveable { mutableStateOf<String?>(null) }
    var lowOnly by rememberSaveable { mutableStateOf(false) }
    // Built from the full product list rather than the filtered one, so every category chip stays
    // visible whatever is selected; blank categories are kept and labelled later.
    val categories = products.map { it.category }.distinct().sorted()
    // All three conditions must hold. A blank query matches everything, otherwise a
    // case-insensitive substring of name, SKU or category is enough. A threshold of 0 turns
    // low-stock tracking off; with threshold 5, qty 5 counts as low and qty 6 does not.
    val filtered = products.filter {
        (selectedCategory == null || it.category == selectedCategory) &&
            (query.isBlank() || it.name.contains(query, ignoreCase = true) || it.sku.contains(query, ignoreCase = true) || it.category.contains(query, ignoreCase = true)) &&
            (!lowOnly || (it.lowStockThreshold > 0 && it.totalQty <= it.lowStockThreshold))
    }
    // Counts only active products, while the low-stock filter above does not check active, so the
    // chip count can differ from the rows it shows.
    val lowCount = products.count { it.active && it.lowStockThreshold > 0 && it.totalQty <= it.lowStockThreshold }
    // Summed over every product in paise, e.g. 10 units at 2500 paise plus 4 at 1000 gives 29000.
    val stockValue = products.sumOf { it.totalQty * it.tradePricePaise }


    // Bottom padding keeps the last row clear of the screen edge when scrolled to the end.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item { ProductsHeader(stockValue, products, session, navigate) }
        item {
            ProductsFilters(
                query = query,
                onQueryChange = { query = it },
                selectedCategory = selectedCategory,
                onCategoryChange = { selectedCategory = it },
                lowOnly = lowOnly,
                onLowOnlyChange = { lowOnly = it },
                categories = categories,
                lowCount = lowCount,
            )
        }
        // Items are keyed by productId so each row keeps its identity and state when filtering
        // reorders or removes entries.
        if (filtered.isEmpty()) item { ProductsEmpty(session, navigate, products) }
        else items(filtered, key = { it.productId }) { product -> ProductListItem(product, navigate) }
    }
}

@Composable
internal fun ProductRow(product: StockRow, onClick: () -> Unit) {
    // Uses the same low-stock rule as the filter in ProductsScreen, so badge colour and filter
    // agree.
    val low = product.lowStockThreshold > 0 && product.totalQty <= product.lowStockThreshold
    // Zero is tested first, so an empty product is red even though it also meets the low rule (qty
    // 0, threshold 5 gives red, not amber).
    val stockColor = when {
        product.totalQty == 0 -> Red600
        low                   -> Amber600
        else                  -> Green700
    }
    // Each badge background is its text colour at low alpha, keeping the same three-way choice.
    val stockBg = when {
        product.totalQty == 0 -> Red600.copy(alpha = 0.10f)
        low                   -> Amber600.copy(alpha = 0.12f)
        else                  -> Green700.copy(alpha = 0.10f)
    }
    // Integer division truncates: MRP 10000 and trade 7550 give 2450 * 100 / 10000 = 24. A zero
    // MRP yields 0 instead of dividing by zero, and a trade price above MRP gives a negative
    // value.
    val marginPct = if (product.mrpPaise > 0) {
        ((product.mrpPaise - product.tradePricePaise) * 100 / product.mrpPaise)
    } else 0L

    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
        AppCard(
            onClick = onClick,
            padding = PaddingValues(13.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Category initial monogram
                ProductMonogram(
                    name = product.name,
                    category = product.category,
                    size = 44.dp,
                )

                Spacer(Modifier.width(11.dp))

                // Product info
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    // Long names wrap to two lines and then end in an ellipsis.
                    Text(product.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "${product.sku} · ${product.packSize}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(3.dp))
                    // The price line is kept to one line so the row height stays steady.
                    Text(
                        "Trade ${formatPaise(product.tradePricePaise)} · MRP ${formatPaise(product.mrpPaise)} · $marginPct% off",
                        style  = MaterialTheme.typography.labelSmall,
                        color  = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Spacer(Modifier.width(8.dp))

                // Stock badge
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(stockBg)
                        .padding(horizontal = 8.dp, vertical = 5.dp),
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The quantity and its unit are both tinted with stockColor to match the
                        // badge background.
                        Text("${product.totalQty}", style = MaterialTheme.typography.titleSmall, color = stockColor)
                        Text(product.unit, style = MaterialTheme.typography.labelSmall, color = stockColor)
                    }
                }
            }
        }
    }
}

/** Catalog title with the product count and stock value; catalog managers get the add button. */
@Composable
private fun ProductsHeader(stockValue: Long, products: List<StockRow>, session: Session, navigate: (String) -> Unit) {
    ScreenHeader(
        title = "Catalog",
        subtitle = "${products.size} products · ${formatPaise(stockValue)} in stock",
        actions = {
            if (session.role.canManageCatalog) {
                // Only roles with canManageCatalog see this button; others get the title and
                // subtitle alone.
                IconButton(onClick = { navigate(Routes.ProductNew) }) {
                    Icon(Icons.Outlined.Add, contentDescription = "Add product")
                }
            }
        },
    )
}

/** Search, then the low-stock chip and one chip per category; a selected category chip clears on tap. */
@Composable
private fun ProductsFilters(
    query: String,
    onQueryChange: (String) -> Unit,
    selectedCategory: String?,
    onCategoryChange: (String?) -> Unit,
    lowOnly: Boolean,
    onLowOnlyChange: (Boolean) -> Unit,
    categories: List<String>,
    lowCount: Int,
) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        FilterHeader(query = query, onQueryChange = onQueryChange, searchPlaceholder = "Search name, SKU or category") {
            // Tapping flips lowOnly; the count in the label comes from lowCount, not from the
            // filtered list.
            FilterChip(selected = lowOnly, onClick = { onLowOnlyChange(!lowOnly) }, label = { Text("Low stock ($lowCount)") })
            // One chip per category, and at most one is selected; tapping the selected chip sends
            // null, clearing the category filter.
            categories.forEach { category ->
                FilterChip(
                    selected = selectedCategory == category,
                    onClick = { onCategoryChange(if (selectedCategory == category) null else category) },
                    label = { Text(category.ifBlank { "No category" }) },
                )
            }
        }
    }
}

/** Empty catalog, or no product matching the filters. */
@Composable
private fun ProductsEmpty(session: Session, navigate: (String) -> Unit, products: List<StockRow>) {
    // noData is true only when the catalog itself is empty, as opposed to filters matching
    // nothing; the add action exists only for catalog managers.
    NoResultsEmpty(
        noData = products.isEmpty(),
        title = "No products yet",
        message = "Add the products you sell to start tracking stock.",
        action = if (session.role.canManageCatalog) {
            { AppButton(text = "Add product", onClick = { navigate(Routes.ProductNew) }) }
        } else null,
    )
}

@Composable
private fun ProductListItem(product: StockRow, navigate: (String) -> Unit) {
    // Opens the product's own route, built from its productId.
    ProductRow(product) { navigate(Routes.product(product.productId)) }
}
