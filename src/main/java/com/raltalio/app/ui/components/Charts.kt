/*
 * Draws vertical bar charts out of Compose layout boxes, with no canvas. SalesBarChart sizes every
 * bar against the largest value and lays the bars out as equal-weight columns. Each column is a
 * full-height rounded track with the filled bar anchored to its bottom, and a one-line label below
 * it. BarChart only fixes the look: a faded track in the bar colour, a 110 dp height and some top
 * padding.
 */
package com.raltalio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Bar per value, scaled to the largest, on a [trackColor] track, with [labels] under the bars. */
@Composable
fun SalesBarChart(
    data: List<Long>,
    labels: List<String>,
    barColor: Color,
    trackColor: Color,
    maxHeight: Dp,
    labelColor: Color,
) {
    // Divisor for every bar is the largest value, or 1 when the list is empty or its largest value
    // is zero or negative, so the division below never divides by zero and such charts show empty
    // tracks.
    val max = data.maxOrNull()?.takeIf { it > 0 } ?: 1L
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        data.forEachIndexed { i, v ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.fillMaxWidth().height(maxHeight).clip(RoundedCornerShape(6.dp)).background(trackColor),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // Negative values count as 0 and the result is clamped to 0..1; with a max of
                    // 200, a value of 50 gives 0.25 and -10 gives 0.
                    val fraction = (v.coerceAtLeast(0L).toFloat() / max).coerceIn(0f, 1f)
                    // Bar height is the track height scaled by fraction, so at 110 dp a fraction
                    // of 0.25 gives a 27.5 dp bar growing up from the track's bottom edge.
                    Box(Modifier.fillMaxWidth().height(maxHeight * fraction).clip(RoundedCornerShape(6.dp)).background(barColor))
                }
                Spacer(Modifier.height(4.dp))
                // Labels pair with bars by index: a missing label shows as blank, and labels past
                // the end of data are never drawn.
                Text(labels.getOrElse(i) { "" }, color = labelColor, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
        }
    }
}

@Composable
fun BarChart(values: List<Long>, labels: List<String>, color: Color) {
    Box(Modifier.padding(top = 12.dp)) {
        SalesBarChart(
            data = values,
            labels = labels,
            barColor = color,
            trackColor = color.copy(alpha = 0.1f),
            maxHeight = 110.dp,
            labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
