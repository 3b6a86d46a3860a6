/*
 * Header and label composables for screens and lists. The four public header functions all
 * delegate to the private HeaderBlock and differ only in parameter names and whether the teal
 * accent is allowed. ScreenHeader, PageHeader and ScreenTitle always draw the plain style, and
 * only RaltalioScreenHeader can switch to accent. HeaderBlock picks the foreground colour once and
 * hands it to the actions slot through LocalContentColor, so icons placed there match the title.
 * SectionHeader, SectionLabel and FilterHeader stand alone, with FilterHeader building on
 * SearchField.
 */
package com.raltalio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700

/** Top-of-screen title block for tab screens, with an actions slot on the right. */
@Composable
fun ScreenHeader(title: String, subtitle: String? = null, actions: @Composable () -> Unit = {}) {
    HeaderBlock(title, subtitle, accent = false, actions = actions)
}

@Composable
fun PageHeader(title: String, caption: String? = null, actions: @Composable () -> Unit = {}) {
    // Draws the same as ScreenHeader; caption fills the subtitle line.
    HeaderBlock(title, caption, accent = false, actions = actions)
}

/** Screen header; [onAccent] draws it on the teal brand colour. */
@Composable
fun RaltalioScreenHeader(
    title: String,
    subtitle: String? = null,
    onAccent: Boolean = false,
    trailing: @Composable () -> Unit = {},
) {
    HeaderBlock(title, subtitle, accent = onAccent, actions = trailing)
}

@Composable
fun ScreenTitle(title: String) {
    // No subtitle line and an empty actions slot.
    HeaderBlock(title, null, accent = false) {}
}

@Composable
private fun HeaderBlock(title: String, subtitle: String?, accent: Boolean, actions: @Composable () -> Unit) {
    // White on the teal fill, otherwise the theme's onSurface; used for the title and as the tint
    // for the actions.
    val fg = if (accent) Color.White else MaterialTheme.colorScheme.onSurface
    // The background comes before the status bar padding, so with accent the teal also fills
    // behind the status bar, and the content padding sits inside that.
    Row(
        Modifier.fillMaxWidth()
            .then(if (accent) Modifier.background(Teal700) else Modifier)
            .statusBarsPadding()
            .padding(start = 20.dp, end = 12.dp, top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes all width the actions leave, which keeps the actions pinned to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = fg)
            // Only the subtitle is cut to one line with an ellipsis; the title has no line limit.
            if (subtitle != null) {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (accent) Teal100 else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Icons and text in the actions that use the default content colour follow fg, so they
        // match the title on either background.
        CompositionLocalProvider(LocalContentColor provides fg) {
            Row(verticalAlignment = Alignment.CenterVertically) { actions() }
        }
    }
}

/** List section title with an optional text action (callers name the label action or actionLabel). */
@Composable
fun SectionHeader(
    title: String = "",
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    action: String? = actionLabel,
    text: String = title,
    onAction: (() -> Unit)? = null,
) {
    Row(
        modifier.fillMaxWidth().padding(top = 16.dp, bottom = 6.dp).height(36.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // text defaults to title and action to actionLabel, so either name works; if both names of
        // a pair are passed, text and action win.
        Text(text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // The button shows only when there is both a label and a callback.
        if (action != null && onAction != null) {
            TextButton(onClick = onAction) { Text(action) }
        }
    }
}

/** Small primary-coloured label above a group of form fields. */
@Composable
fun SectionLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 8.dp),
    )
}

/** Search field, a metric line and a scrolling row of filter chips. */
@Composable
fun FilterHeader(
    query: String,
    onQueryChange: (String) -> Unit,
    searchPlaceholder: String,
    metric: @Composable () -> Unit = {},
    chips: @Composable RowScope.() -> Unit = {},
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Order is fixed: search field, then the caller's metric content, then the chip row.
        SearchField(value = query, onValueChange = onQueryChange, placeholder = searchPlaceholder)
        Spacer(Modifier.height(6.dp))
        metric()
        // Chips scroll sideways instead of wrapping. The chips lambda runs in RowScope, so callers
        // can use weight or align on each chip.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = chips,
        )
    }
}
