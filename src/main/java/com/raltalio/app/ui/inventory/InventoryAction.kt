/*
 * Renders one action tile: an icon tinted with the given color sits above a one-line title and a
 * one-line subtitle, inside an AppCard whose opacity and tap handler both follow the enabled flag.
 */
package com.raltalio.app.ui.inventory

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltalio.app.ui.components.AppCard

/**
 * One tile of the Manage row; a tile that is not enabled is dimmed and does not react to taps.
 */
@Composable
internal fun InventoryAction(
    title: String,
    subtitle: String,
    icon: ImageVector,
    color: Color,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier is extended rather than replaced, so any size or weight set by the
    // parent row still applies to the dimmed tile.
    AppCard(
        modifier = modifier.alpha(if (enabled) 1f else 0.45f),
        onClick = if (enabled) onClick else null,
        contentPadding = PaddingValues(12.dp),
    ) {
        // The icon has no content description; the title text below is what labels the tile.
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(8.dp))
        // maxLines = 1 keeps each text to a single line, so long labels do not make the tile
        // taller.
        Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text(
            subtitle,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
    }
}
