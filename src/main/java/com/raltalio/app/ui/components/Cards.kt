package com.raltalio.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Teal900

/**
 * The app's basic card. Clickable when [onClick] is given. Callers name the inner padding
 * contentPadding, padding or innerPadding; the last one given wins.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    border: BorderStroke? = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    contentPadding: PaddingValues = PaddingValues(16.dp),
    padding: PaddingValues = contentPadding,
    innerPadding: PaddingValues = padding,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    val colors = CardDefaults.cardColors(containerColor = containerColor, contentColor = contentColorFor(containerColor))
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier.fillMaxWidth(), shape = shape, colors = colors, border = border) {
            Column(Modifier.padding(innerPadding), content = content)
        }
    } else {
        Card(modifier = modifier.fillMaxWidth(), shape = shape, colors = colors, border = border) {
            Column(Modifier.padding(innerPadding), content = content)
        }
    }
}

enum class DistCardTone { Subtle }

/** A borderless card on a tinted surface. */
@Composable
fun DistCard(
    modifier: Modifier = Modifier,
    tone: DistCardTone = DistCardTone.Subtle,
    content: @Composable ColumnScope.() -> Unit,
) {
    val container = when (tone) {
        DistCardTone.Subtle -> MaterialTheme.colorScheme.surfaceVariant
    }
    AppCard(modifier = modifier, containerColor = container, border = null, contentPadding = PaddingValues(0.dp), content = content)
}

/** Titled card whose content stacks in a column. */
@Composable
fun SectionCard(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppCard(modifier = modifier) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/** Form group: a small title above its fields. */
@Composable
fun FormSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        SectionLabel(title)
        Spacer(Modifier.height(8.dp))
        content()
    }
}

/** KPI tile: tinted icon, title, value and an optional subtitle (callers also call it hint/label). */
@Composable
fun StatTile(
    title: String = "",
    value: String,
    icon: ImageVector,
    tint: Color = Teal700,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    hint: String? = subtitle,
    label: String = title,
    color: Color = tint,
    onClick: (() -> Unit)? = null,
) {
    AppCard(modifier = modifier, onClick = onClick, contentPadding = PaddingValues(14.dp)) {
        TintedIcon(icon, color)
        Spacer(Modifier.height(10.dp))
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(label, style = MaterialTheme.typography.labelMedium)
        if (hint != null) {
            Text(hint, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        }
    }
}

/** Stat card with an accent-coloured icon and value. */
@Composable
fun TrendStatCard(
    title: String,
    value: String,
    subtitle: String,
    accentColor: Color,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    AppCard(modifier = modifier, contentPadding = PaddingValues(12.dp)) {
        TintedIcon(icon, accentColor)
        Spacer(Modifier.height(8.dp))
        Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = accentColor, maxLines = 1)
        Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
    }
}

@Composable
private fun TintedIcon(icon: ImageVector, tint: Color) {
    Box(
        Modifier.size(34.dp).clip(CircleShape).background(tint.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
    }
}

/** Accent of one [RoleSplitCards] tile. */
enum class Accent(val color: Color, val container: Color) {
    Teal(Teal700, Teal100),
    Green(Green700, Green100),
    Red(Red600, Red100),
}

/** Three KPI tiles side by side under a caption. */
@Composable
fun RoleSplitCards(
    caption: String,
    firstLabel: String,
    firstValue: String,
    firstSubtitle: String,
    secondLabel: String,
    secondValue: String,
    secondSubtitle: String,
    thirdLabel: String,
    thirdValue: String,
    thirdSubtitle: String,
    first: Accent,
    second: Accent,
    third: Accent,
) {
    Column {
        Text(caption, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SplitTile(firstLabel, firstValue, firstSubtitle, first, Modifier.weight(1f))
            SplitTile(secondLabel, secondValue, secondSubtitle, second, Modifier.weight(1f))
            SplitTile(thirdLabel, thirdValue, thirdSubtitle, third, Modifier.weight(1f))
        }
    }
}

@Composable
private fun SplitTile(label: String, value: String, subtitle: String, accent: Accent, modifier: Modifier) {
    AppCard(modifier = modifier, containerColor = accent.container, border = null, contentPadding = PaddingValues(10.dp)) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = accent.color, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = Teal900, maxLines = 1)
        Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
    }
}

/** Plan usage against a limit; a null limit (entitlements not loaded yet) shows the count only. */
@Composable
fun EntitlementsCard(title: String, used: Int, limit: Int?) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
        AppCard(contentPadding = PaddingValues(14.dp)) {
            if (limit != null && limit < Entitlements.UNLIMITED) {
                UsageBar(label = title, used = used, max = limit)
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                    Text(if (limit == null) "$used in use" else "$used · unlimited", style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

/** Label with "used / max" and a bar; amber at the limit, red over it. */
@Composable
fun UsageBar(label: String, used: Int, max: Int) {
    val color = when {
        used > max -> Red600
        used == max -> Amber600
        else -> Teal700
    }
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            Text("$used / $max", style = MaterialTheme.typography.labelMedium, color = color)
        }
        Spacer(Modifier.height(6.dp))
        LinearProgressIndicator(
            progress = { if (max > 0) (used.toFloat() / max).coerceIn(0f, 1f) else 1f },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
            color = color,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
    }
}

/** Label on the left, value on the right. */
@Composable
fun KeyValueRow(
    label: String,
    value: String,
    valueColor: Color = MaterialTheme.colorScheme.onSurface,
    emphasize: Boolean = false,
    bold: Boolean = emphasize,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            style = if (bold) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
            color = if (bold) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Text(
            value,
            style = if (bold) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium,
            color = valueColor,
        )
    }
}

/** Small caption above a prominent value. */
@Composable
fun InfoValue(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun DividerLine(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier = modifier, color = MaterialTheme.colorScheme.outlineVariant)
}

/** Tinted note with an info icon, a title and a body. */
@Composable
fun InfoBanner(title: String, body: String) {
    AppCard(containerColor = Teal100, border = null, contentPadding = PaddingValues(14.dp)) {
        Row {
            Icon(Icons.Outlined.Info, contentDescription = null, tint = Teal700, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Column {
                Text(title, style = MaterialTheme.typography.titleSmall, color = Teal900)
                Text(body, style = MaterialTheme.typography.bodySmall, color = Teal900)
            }
        }
    }
}

/** A note that the figures shown are demo data or a simplification. */
@Composable
fun DemoNote(text: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp).clip(RoundedCornerShape(10.dp)).background(Amber100)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Icon(Icons.Outlined.Info, contentDescription = null, tint = Amber600, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Text(text, style = MaterialTheme.typography.bodySmall, color = Color(0xFF78350F))
    }
}
