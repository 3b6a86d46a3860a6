/*
 * Layout shells for pushed screens. DetailScaffold wraps a Material 3 Scaffold around a TopAppBar.
 * The bar's title column holds a one-line title and an optional subtitle, its navigation slot
 * shows a back arrow only when a callback is given, and its actions slot stacks three caller slots
 * in a fixed order. The content lambda gets the scaffold's inner padding, which the caller has to
 * apply so its content clears the bars. TwoUp splits a row into two equal halves.
 */
package com.raltalio.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Scaffold of a pushed screen: back arrow (none when [onBack] is null), title and subtitle,
 * top-bar actions and an optional bottom bar. [topContent] and [topActions] also sit in the top
 * bar, before [actions].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScaffold(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)?,
    actions: @Composable RowScope.() -> Unit = {},
    topActions: @Composable () -> Unit = {},
    topContent: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // In the app bar's actions row, topContent, topActions and actions are composed in that order,
    // so they appear from left to right in that sequence.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Title and subtitle are each cut to one line with an ellipsis, so the bar
                        // shows at most two lines however long the name is.
                        Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        if (subtitle != null) {
                            Text(
                                subtitle,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
                navigationIcon = {
                    if (onBack != null) {
                        // The auto-mirrored arrow flips for right-to-left layouts.
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = {
                    topContent()
                    topActions()
                    actions()
                },
            )
        },
        bottomBar = bottomBar,
        content = content,
    )
}

/** Two equal-width slots side by side. */
@Composable
fun TwoUp(start: @Composable () -> Unit, end: @Composable () -> Unit) {
    // Each half gets weight 1 of the width left after the 10 dp gap, whatever size its content
    // asks for.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.weight(1f)) { start() }
        Box(Modifier.weight(1f)) { end() }
    }
}
