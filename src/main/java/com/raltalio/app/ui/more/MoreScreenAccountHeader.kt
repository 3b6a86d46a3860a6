/*
 * Shows who is signed in and, for tenants on a trial with a known end date, when the trial ends. A
 * card with the user's details opens the "settings" route when tapped. A second amber card, shown
 * only in the trial case, opens "subscription". Both click handlers come from the caller's
 * navigate function, which receives plain route strings.
 */
package com.raltalio.app.ui.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.theme.Amber100

@Composable
fun LazyItemScope.MoreScreenAccountHeader(navigate: (String) -> Unit, session: Session) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The click lambda is cached and rebuilt only when a different navigate instance is passed
        // in, so AppCard gets the same lambda on each recomposition.
        AppCard(
            onClick = remember(navigate) { { navigate("settings") } },
            contentPadding = PaddingValues(16.dp)
        ) {
            MoreScreenSessionCardContent(session)
        }

        // Copied into a local so the null check below smart-casts it to non-null for
        // TrialEndsRow.
        val trialEndsAt = session.trialEndsAt
        // Both conditions must hold: a trial tenant with no end date shows no trial card, and
        // neither does a dated session whose status is not TRIAL.
        if (session.tenantStatus == TenantStatus.TRIAL && trialEndsAt != null) {
            // The gap sits inside the branch, so no empty space is left under the account card
            // when the trial card is absent.
            Spacer(Modifier.height(10.dp))
            AppCard(
                onClick = remember(navigate) { { navigate("subscription") } },
                containerColor = Amber100,
                contentPadding = PaddingValues(14.dp)
            ) {
                TrialEndsRow(trialEndsAt)
            }
        }
    }
}

/** Who is signed in: initials, name, role and workspace, and the phone used to sign in. */
@Composable
private fun MoreScreenSessionCardContent(session: Session) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        InitialsAvatar(session.userName)
        Spacer(Modifier.width(12.dp))
        // The weight lets the text column take all the width left after the avatar and the 12dp
        // gap.
        Column(Modifier.weight(1f)) {
            Text(session.userName, style = MaterialTheme.typography.titleSmall)
            // Role label and workspace name are joined by a middle dot; for example, a label
            // "Admin" and a tenant "Depot" give "Admin · Depot".
            Text("${session.role.label} · ${session.tenantName}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(session.phone, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
