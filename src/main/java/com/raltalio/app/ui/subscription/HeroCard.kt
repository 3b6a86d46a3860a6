/*
 * Renders a subscription summary card. A header row shows the plan name, a trial-or-active status
 * line and a premium badge, and below it three metric columns show monthly price, renewal date and
 * seat usage. Plan, price and seats come from the nullable entitlements and the session. The
 * renewal date is read from a State inside the card, so a new subscription value recomposes it
 * without the caller passing new arguments. The card draws no background of its own; all text and
 * the icon are white.
 */
package com.raltalio.app.ui.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.Subscription
import com.raltalio.app.core.model.Entitlements
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.util.daysRemaining
import com.raltalio.app.core.util.formatDate
import com.raltalio.app.core.util.formatPaise

@Composable
internal fun HeroCard(
    entitlements: Entitlements?,
    session: Session,
    subscription: State<Subscription?>,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets this text column take all the width left after the fixed 44dp badge
            // is measured, so a long plan name wraps rather than pushing the badge out of the row.
            Column(Modifier.weight(1f)) {
                // Fallback order: the entitlements plan name, then the label of the session's plan
                // code, then the literal "Trial" when both are null.
                Text(
                    entitlements?.planName ?: session.planCode?.label ?: "Trial",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    if (session.tenantStatus == TenantStatus.TRIAL) {
                        // A missing trial end date counts as 0 days. coerceAtLeast(0) clamps
                        // negative results, so a result of -3 shows "0 days remaining". Any status
                        // other than TRIAL shows "Active subscription".
                        val days = session.trialEndsAt?.let { daysRemaining(it) } ?: 0L
                        "Trial · ${days.coerceAtLeast(0)} days remaining"
                    } else {
                        "Active subscription"
                    },
                    color = Color.White.copy(alpha = 0.82f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Box(
                Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // The null content description marks the badge as decorative, so accessibility
                // services skip it.
                Icon(Icons.Outlined.WorkspacePremium, contentDescription = null, tint = Color.White)
            }
        }
        Spacer(Modifier.height(14.dp))
        // Three equal-width metric columns: label above value
        Row {
            Column(Modifier.weight(1f)) {
                Text(
                    "Monthly",
                    color = Color.White.copy(alpha = 0.72f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // The price depends only on entitlements. With no entitlements, a dash shows even
                // when a subscription exists.
                Text(
                    entitlements?.let { formatPaise(it.pricePaise) } ?: "—",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Column(Modifier.weight(1f)) {
                Text(
                    "Renews",
                    color = Color.White.copy(alpha = 0.72f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Reading subscription.value here subscribes this composable to the State, so a
                // changed renewal date recomposes the card.
                Text(
                    subscription.value?.let { formatDate(it.renewsAt) } ?: "—",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Column(Modifier.weight(1f)) {
                Text(
                    "Seats",
                    color = Color.White.copy(alpha = 0.72f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Shows used over maximum seats, so 3 used of 10 renders as "3 / 10".
                Text(
                    entitlements?.let { "${it.usedUsers} / ${it.maxUsers}" } ?: "—",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}
