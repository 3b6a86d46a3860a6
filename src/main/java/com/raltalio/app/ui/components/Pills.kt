/*
 * Small coloured badges and letter placeholders for pictures. StatusPill is the shared rounded
 * label. The two status pills map each enum value to a text and fill colour pair from the theme
 * and show the enum's own label. InitialsAvatar is always teal, while ProductMonogram picks its
 * colour pair from a fixed list of five by hashing the category, so every product in one category
 * gets the same tint.
 */
package com.raltalio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.ui.theme.Amber100
import com.raltalio.app.ui.theme.Amber600
import com.raltalio.app.ui.theme.Blue100
import com.raltalio.app.ui.theme.Blue700
import com.raltalio.app.ui.theme.Green100
import com.raltalio.app.ui.theme.Green700
import com.raltalio.app.ui.theme.Red100
import com.raltalio.app.ui.theme.Red600
import com.raltalio.app.ui.theme.Slate100
import com.raltalio.app.ui.theme.Slate600
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Violet100
import com.raltalio.app.ui.theme.Violet700

/** Rounded label: [color] is the text tint, [background] the pill fill. */
@Composable
fun StatusPill(text: String, color: Color, background: Color) {
    // RoundedCornerShape(50) is a percentage, so the ends stay fully round at any text width.
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(background).padding(horizontal = 8.dp, vertical = 2.dp),
    ) {
        Text(text, color = color, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

@Composable
fun TenantStatusPill(status: TenantStatus) {
    // The when is an exhaustive expression over the enum, so any new status value fails to compile
    // until it gets a colour pair here.
    val (fg, bg) = when (status) {
        TenantStatus.TRIAL -> Amber600 to Amber100
        TenantStatus.ACTIVE -> Green700 to Green100
        TenantStatus.SUSPENDED -> Red600 to Red100
    }
    StatusPill(status.label, fg, bg)
}

@Composable
fun OrderStatusPill(status: OrderStatus) {
    val (fg, bg) = when (status) {
        OrderStatus.DRAFT -> Slate600 to Slate100
        OrderStatus.CONFIRMED -> Blue700 to Blue100
        OrderStatus.DELIVERED -> Green700 to Green100
        OrderStatus.CANCELLED -> Red600 to Red100
    }
    StatusPill(status.label, fg, bg)
}

/** Circle with up to two initials of [name]. */
@Composable
fun InitialsAvatar(name: String, size: Dp = 40.dp) {
    // Splits on single spaces and drops empty pieces, so extra spaces add no blanks. "north  east
    // depot" gives "NE", a one-word name gives one letter, and an empty name gives an empty
    // circle.
    val initials = name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
    Box(
        Modifier.size(size).clip(CircleShape).background(Teal100),
        contentAlignment = Alignment.Center,
    ) {
        Text(initials, color = Teal700, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    }
}

private val monogramColors = listOf(
    Teal700 to Teal100,
    Blue700 to Blue100,
    Violet700 to Violet100,
    Amber600 to Amber100,
    Green700 to Green100,
)

/** Rounded square with the product's initial, tinted by its category. */
@Composable
fun ProductMonogram(name: String, category: String, size: Dp = 40.dp) {
    // floorMod keeps the index in 0..4 even for a negative hash, where % could go negative; for
    // example, a hash of -7 picks index 3, the amber pair.
    val (fg, bg) = monogramColors[Math.floorMod(category.hashCode(), monogramColors.size)]
    Box(
        Modifier.size(size).clip(RoundedCornerShape(10.dp)).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // Only the first character of the name is shown; an empty name shows a blank tile.
        Text(name.take(1).uppercase(), color = fg, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}
