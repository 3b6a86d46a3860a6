/*
 * Renders the team list for the session's tenant by combining a live stream of users and a live
 * stream of plan entitlements into one scrolling column. TeamScreen splits the users into active
 * and disabled groups, shows active seat usage against the tenant's user limit, and draws each
 * user with TeamRow. TeamRow shows RoleBadge for active users. The header icons and row taps are
 * enabled only when the session role can manage the team, and every navigation goes through the
 * caller's route callback.
 */
package com.raltalio.app.ui.team

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raltalio.app.AppContainer
import com.raltalio.app.core.db.User
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.util.formatDateTime
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.RaltalioScreenHeader
import com.raltalio.app.ui.components.EmptyState
import com.raltalio.app.ui.components.EntitlementsCard
import com.raltalio.app.ui.components.IconAction
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.components.SectionHeader
import com.raltalio.app.ui.components.StatusPill
import com.raltalio.app.ui.navigation.Routes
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

// Team management: lists active and disabled accounts with their roles and seat usage.

@Composable
fun TeamScreen(container: AppContainer, session: Session, navigate: (String) -> Unit) {
    // Without a tenant there is nothing to query, so the screen emits no UI at all. This return
    // runs before any remember call, so the remembered flows are only created for sessions that
    // have a tenant.
    val tenantId = session.tenantId ?: return
    // Both flows are remembered per tenantId, so recomposition reuses the same flow instead of
    // starting a new query, and a change of tenant builds a fresh one.
    val teamFlow = remember(tenantId) { container.users.observeTeam(tenantId) }
    // Until the first emission the team is an empty list, so the counts read zero and the empty
    // state below can briefly appear.
    val team by teamFlow.collectAsStateWithLifecycle(emptyList())
    val entitlementsFlow = remember(tenantId) { container.saas.observeEntitlements(tenantId) }
    // Stays null until entitlements arrive, which passes a null seat limit to the card.
    val entitlements by entitlementsFlow.collectAsStateWithLifecycle(null)
    // For example, five users with two disabled give the subtitle "3 active · 5 total accounts"
    // and a seat usage of 3.
    val active = team.filter { it.active }
    val inactive = team.filterNot { it.active }
    val canManage = session.role.canManageTeam

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 28.dp)) {
        item {
            RaltalioScreenHeader(
                title = "Team",
                subtitle = "${active.size} active · ${team.size} total accounts",
                onAccent = team.any { it.role == UserRole.OWNER },
                trailing = {
                    if (canManage) IconAction(Icons.Outlined.TrendingUp, "Sales team") { navigate(Routes.SalesTeam) }
                    if (canManage) IconAction(Icons.Outlined.PersonAdd, "Add teammate") { navigate(Routes.TeamNew) }
                },
            )
        }
        // Only active accounts count toward seats, so disabling a user lowers the used figure.
        item {
            EntitlementsCard(
                title = "Team seats",
                used = active.size,
                limit = entitlements?.maxUsers,
            )
        }

        item { SectionHeader("Active team") }
        // Rows are keyed by user id so they keep their identity when the list changes. Because
        // both sections share one LazyColumn, ids must be unique across active and disabled users.
        // isSelf marks the row that matches the signed-in user.
        items(active, key = { it.id }) { u -> TeamRow(u, u.id == session.userId, canManage) { navigate(Routes.teamEdit(u.id)) } }

        if (inactive.isNotEmpty()) {
            item { SectionHeader("Disabled") }
            items(inactive, key = { it.id }) { u -> TeamRow(u, u.id == session.userId, canManage) { navigate(Routes.teamEdit(u.id)) } }
        }

        // Shown only when the team list is empty, which includes the moment before the first
        // emission.
        if (team.isEmpty()) {
            // The action label is "Add teammate" only for roles that can manage the team, and null
            // otherwise.
            item { EmptyState(Icons.Outlined.Groups, "No team members yet", "Add teammates to assign roles: Admin, Sales, Accountant, Warehouse.", actionLabel = canManage.takeIf { it }?.let { "Add teammate" }, onAction = { navigate(Routes.TeamNew) }) }
        }

        item {
            Box(Modifier.padding(16.dp), Alignment.Center) {
                Text(
                    "Role permissions: Admin manages everything; Sales bills customers and views receivables; Accountant views money, reports and Easy Workbooks; Warehouse records grain and views stock arrivals.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
fun TeamRow(user: User, isSelf: Boolean, canManage: Boolean, onClick: () -> Unit) {
    Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
        // A user without management rights gets no click handler, so the row cannot open the edit
        // screen.
        AppCard(onClick = if (canManage) onClick else null, contentPadding = PaddingValues(13.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                InitialsAvatar(user.name, size = 42.dp)
                Spacer(Modifier.width(10.dp))
                // Weight 1 gives the text column the leftover width, which keeps the badge at the
                // end. A long name is cut to one line with an ellipsis.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(user.name, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                        if (isSelf) { Spacer(Modifier.width(6.dp)); StatusPill("You", Teal700, Teal100) }
                    }
                    Text("${user.role.label} · ${user.phone}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    // A null lastLoginAt means the account has never signed in.
                    Text(
                        user.lastLoginAt?.let { "Last active ${formatDateTime(it)}" } ?: "Never signed in",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall
                    )
                }
                // Disabled users show an Inactive pill instead of their role badge, so for them
                // the role appears only in the subtitle line.
                if (!user.active) StatusPill("Inactive", Slate600, Slate100)
                else RoleBadge(user.role)
            }
        }
    }
}

@Composable
internal fun RoleBadge(role: UserRole) {
    // The when has no else branch, so a new UserRole constant will not compile until it is given
    // colours here. The first value of each pair becomes the text colour and the second the tint.
    val (text, tint) = when (role) {
        UserRole.OWNER -> Amber600 to Amber100
        UserRole.ADMIN -> Violet700 to Violet100
        UserRole.SALES -> Teal700 to Teal100
        UserRole.ACCOUNTANT -> Green700 to Green100
        UserRole.WAREHOUSE -> Blue700 to Blue100
        UserRole.PLATFORM_ADMIN -> Red600 to Red100
    }
    StatusPill(role.label, text, tint)
}

/** A row pairing a role badge with a description of what the role can do. */
@Composable
fun RolePermissionRow(role: UserRole, description: String) {
    // The description has weight 1 so it wraps beside the fixed-width badge and does not push the
    // badge out of the row.
    AppCard(Modifier.padding(vertical = 4.dp), contentPadding = PaddingValues(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RoleBadge(role)
            Spacer(Modifier.width(10.dp))
            Text(description, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
