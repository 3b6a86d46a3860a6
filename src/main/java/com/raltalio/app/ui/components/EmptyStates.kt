package com.raltalio.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Centered icon, title, message and an optional action. Callers give the message as message or
 * description, and the action as a button label + callback (actionLabel/onAction,
 * primaryAction/onPrimaryAction) or as a composable [action]. A button shows only with a label.
 */
@Composable
fun EmptyState(
    icon: ImageVector? = null,
    title: String,
    message: String? = null,
    description: String? = message,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    primaryAction: String? = actionLabel,
    onPrimaryAction: (() -> Unit)? = onAction,
    action: (@Composable () -> Unit)? = null,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(36.dp))
            Spacer(Modifier.height(10.dp))
        }
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (description != null) {
            Spacer(Modifier.height(4.dp))
            Text(
                description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        if (primaryAction != null && onPrimaryAction != null) {
            Spacer(Modifier.height(14.dp))
            AppButton(text = primaryAction, onClick = onPrimaryAction)
        }
        if (action != null) {
            Spacer(Modifier.height(14.dp))
            action()
        }
    }
}

/**
 * Empty list: with [noData] the list has nothing at all (title, message and [action]); otherwise
 * the filters matched nothing.
 */
@Composable
fun NoResultsEmpty(noData: Boolean, title: String, message: String, action: (@Composable () -> Unit)? = null) {
    if (noData) {
        EmptyState(title = title, message = message, action = action)
    } else {
        EmptyState(title = "No results", message = "Nothing matches the current search or filters.")
    }
}
