/*
 * Renders one stock movement as a single list row: a tinted circular icon, three lines of text on
 * the left and the signed quantity, with an optional unit cost, on the right. The caller passes in
 * everything it shows (the colour pair, the product row if found, a warehouse map keyed by id and
 * the inbound flag), and the function keeps no state of its own. In the colour pair, the first
 * colour tints the icon and the quantity, and the second fills the circle.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PublishedWithChanges
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.StockMovement
import com.raltalio.app.core.db.Warehouse
import com.raltalio.app.core.model.StockRow
import com.raltalio.app.core.util.formatDateTime
import com.raltalio.app.core.util.formatPaise

/**
 * A null product, or a warehouse id absent from the map, does not fail: the row shows the fixed
 * words "Product" or "Warehouse" in place of the name.
 */
@Composable
internal fun MovementRowContent(
    accent: Pair<Color, Color>,
    product: StockRow?,
    movement: StockMovement,
    warehousesById: Map<String, Warehouse>,
    inboundMovement: Boolean
) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(accent.second),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Outlined.PublishedWithChanges,
                                null,
                                modifier = Modifier.size(17.dp),
                                tint = accent.first
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        // The weight makes this column take all width left over after the icon,
                        // the spacers and the right column, so the quantity column keeps its
                        // natural width and long names are cut with an ellipsis.
                        Column(Modifier.weight(1f)) {
                            Text(
                                product?.name ?: "Product",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // This line sets no maxLines, so a long type label or warehouse name
                            // can wrap onto more lines.
                            Text(
                                "${movement.type.label} · ${warehousesById[movement.warehouseId]?.name ?: "Warehouse"}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Text(
                                "${movement.note} · ${formatDateTime(movement.createdAt)}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        Column(horizontalAlignment = Alignment.End) {
                            // The plus sign is added only for inbound movements, and a negative
                            // qtyDelta prints its own minus sign, so inbound 5 shows "+5" and
                            // outbound -5 shows "-5".
                            Text(
                                "${if (inboundMovement) "+" else ""}${movement.qtyDelta}",
                                style = MaterialTheme.typography.titleSmall,
                                color = accent.first
                            )
                            // The cost line appears only when unitCostPaise is non-null and above
                            // zero, so for example 0 or null leaves just the quantity.
                            movement.unitCostPaise?.takeIf { it > 0L }?.let { unitCost ->
                                Text(
                                    formatPaise(unitCost),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
}
