/*
 * Builds a scrolling list of cards for account, settings and sign-out, where each row only hands a
 * route to the caller's navigate callback and never navigates by itself. MoreScreen puts the list
 * together from an account header, a group of settings rows, single-row entry cards, a card that
 * shows the session's phone and role, and a sign-out button. SettingsGroup wraps each item in an
 * AppCard column, and SettingsRow draws one tappable line. Sign-out runs container.signOut in a
 * coroutine scope tied to this composition, so the click handler itself never suspends.
 */
package com.raltalio.app.ui.more

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltalio.app.AppContainer
import com.raltalio.app.R
import com.raltalio.app.core.model.Session
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.navigation.Routes
import kotlinx.coroutines.launch

@Composable
fun MoreScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // The scope survives recomposition and is cancelled when MoreScreen leaves composition, so a
    // signOut still running at that moment is cancelled with it.
    val scope = rememberCoroutineScope()

    // The 28dp bottom padding sits inside the scrolling content, so the last card can scroll clear
    // of the screen edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 28.dp),
    ) {
        // The header gets no SettingsGroup, so it is the only item here drawn outside a card.
        item { MoreScreenAccountHeader(navigate, session) }
        item { SettingsGroup { MoreScreenSettingsRows(navigate, session) } }
        item {
            SettingsGroup {
                // Every SettingsRow call in this file passes primary as the icon tint and primary
                // at alpha .14 as the tile fill, and keeps the default titleColor.
                SettingsRow(
                    stringResource(R.string.distributions),
                    stringResource(R.string.distribution_master_data),
                    Icons.Outlined.Inventory2,
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.colorScheme.primary.copy(alpha = .14f),
                ) { navigate(Routes.Products) }
            }
        }
        item {
            SettingsGroup {
                // The appearance and language rows send the same route string, so both open the
                // same destination.
                SettingsRow(
                    stringResource(R.string.settings_appearance_title),
                    stringResource(R.string.settings_appearance_subtitle),
                    Icons.Outlined.Palette,
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.colorScheme.primary.copy(alpha = .14f),
                ) { navigate("settings") }
            }
        }
        item {
            SettingsGroup {
                SettingsRow(
                    stringResource(R.string.settings_language_title),
                    stringResource(R.string.settings_language_subtitle),
                    Icons.Outlined.Language,
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.colorScheme.primary.copy(alpha = .14f),
                ) { navigate("settings") }
            }
        }
        item {
            SettingsGroup {
                // This block has no click handler and only shows the signed-in identity. Its 11dp
                // vertical padding matches SettingsRow's, so it lines up with the rows below it in
                // the same card.
                Column(modifier = Modifier.padding(vertical = 11.dp)) {
                    // The phone keeps to one line so it does not grow the card.
                    Text(session.phone, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    // The role uses labelMedium on onSurfaceVariant so that it reads as secondary
                    // to the phone above it.
                    Text(
                        session.role.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                SettingsRow(
                    stringResource(R.string.settings_about),
                    stringResource(R.string.settings_about),
                    Icons.Outlined.Info,
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.colorScheme.primary.copy(alpha = .14f),
                ) { navigate(Routes.Settings) }
                SettingsRow(
                    stringResource(R.string.help),
                    stringResource(R.string.help),
                    Icons.Outlined.HelpOutline,
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.colorScheme.primary.copy(alpha = .14f),
                ) { navigate(Routes.Settings) }
            }
        }
        item {
            SettingsGroup {
                // Each tap launches signOut and returns at once. Nothing here navigates after it
                // finishes.
                Button(
                    onClick = { scope.launch { container.signOut() } },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                ) { Text(stringResource(R.string.sign_out)) }
            }
        }
    }
}

/**
 * Puts content in an AppCard with 14dp horizontal and 4dp vertical padding and stacks the children
 * in a Column, so several rows passed to one group share one card.
 */
@Composable
internal fun SettingsGroup(content: @Composable () -> Unit) {
    AppCard(
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp),
    ) { Column { content() } }
}

/**
 * Draws one full-width row: a rounded icon tile, a title and subtitle, then a chevron. Because
 * clickable comes before padding, the padded area is part of the click target too. titleColor has
 * a default and comes before onClick, so callers can pass the click as a trailing lambda.
 */
@Composable
internal fun SettingsRow(
    title: String,
    subtitle: String,
    icon: ImageVector,
    tint: Color,
    background: Color,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipping before background keeps the fill inside the 10dp rounded corners instead of
        // painting a square.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(background),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description means accessibility services skip the icon and rely on
            // the title text.
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = tint)
        }
        Spacer(Modifier.width(11.dp))
        // weight(1f) gives the text whatever width is left after the fixed parts: 36dp tile + 11dp
        // spacer + 18dp chevron = 65dp. Long titles therefore get an ellipsis instead of pushing
        // the chevron out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                fontWeight = FontWeight.Medium,
                color = titleColor,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The chevron is decorative, so it also has no description, and its 60% alpha keeps it
        // quieter than the text.
        Icon(
            Icons.Outlined.ChevronRight,
            null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = .6f),
        )
    }
}
