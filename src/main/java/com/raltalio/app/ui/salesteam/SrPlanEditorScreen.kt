/*
 * Shows a screen for editing one user's monthly sales plan: target, commission, assigned routes
 * and an active flag. It watches the team snapshot for the current month to find the member's name
 * and role, and it loads the stored profile once to fill in the fields. save() turns the text
 * fields into whole-number values and then calls salesTeam.savePlan in a coroutine. All field
 * values live in local Compose state until that call. The Save button stays disabled until either
 * the profile has loaded or the member appears in the snapshot.
 */
package com.raltalio.app.ui.salesteam

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.SalesTeam
import com.raltalio.app.core.model.SalesTeamSnapshot
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.SrPerformance
import com.raltalio.app.core.model.asActor
import com.raltalio.app.core.util.monthEndExclusive
import com.raltalio.app.core.util.paiseToInput
import com.raltalio.app.core.util.parseTakaToPoisha
import com.raltalio.app.core.util.startOfMonth
import com.raltalio.app.ui.components.AppCard
import com.raltalio.app.ui.components.InitialsAvatar
import com.raltalio.app.ui.team.RoleBadge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Owner sets one field officer's performance plan — the monthly target, the
 * commission rate, the routes they're assigned, and whether they're currently
 * active. Routes can be picked from the offered options or added as free text.
 */
@Composable
fun SrPlanEditorScreen(
    container: AppContainer,
    session: Session,
    userId: String,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    // With no tenant the composable returns at once and draws nothing, not even the scaffold or
    // back button.
    val tenantId = session.tenantId ?: return
    val scope = rememberCoroutineScope()
    // The month bounds are computed once per composition, so they are not refreshed if the month
    // ends while the screen stays open.
    val monthStart = remember { startOfMonth() }
    val monthEnd = remember { monthEndExclusive(monthStart) }
    // The flow is remembered by tenantId so a recomposition does not create a new flow, which
    // would restart collection.
    val snapshotFlow = remember(tenantId) { container.salesTeam.observeTeam(tenantId, monthStart, monthEnd) }
    // Collection starts from an empty SalesTeamSnapshot, so member stays null until the first
    // emission arrives.
    val snapshot by snapshotFlow.collectAsStateWithLifecycle(SalesTeamSnapshot())
    val member = snapshot.members.firstOrNull { it.userId == userId }
    // The offered routes are the ones in the party list.
    val routeOptions = snapshot.availableRoutes

    // True once an existing plan has been loaded into the fields.
    var loaded by rememberSaveable(userId) { mutableStateOf(false) }
    // Target, commission, routes, active and the typed area use rememberSaveable and survive
    // recreation. busy and error use plain remember and reset instead.
    var target by rememberSaveable { mutableStateOf("") }
    var commission by rememberSaveable { mutableStateOf("") }
    var routes by rememberSaveable { mutableStateOf(emptyList<String>()) }
    var active by rememberSaveable { mutableStateOf(true) }
    var customRoute by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Adds the typed area to the routes, skipping blanks and duplicates.
    fun addRoute() {
        // The text is trimmed before checking, so whitespace alone counts as blank. For example,
        // with routes ["A"] and input " A ", "A" is appended, distinct() brings the list back to
        // ["A"], and the field is still cleared.
        val r = customRoute.trim()
        if (r.isEmpty()) return
        routes = (routes + r).distinct()
        customRoute = ""
    }

    // Validates the inputs, then saves the plan in the background.
    fun save() {
        // A blank target becomes 0. A null from parseTakaToPoisha is treated as input that cannot
        // be read.
        val targetPaise = if (target.isBlank()) 0L else parseTakaToPoisha(target)
        // A blank commission becomes 0 basis points. A null from parsePercentToBps is rejected
        // below with the 0%–20% message.
        val bps = if (commission.isBlank()) 0 else SalesTeam.parsePercentToBps(commission)
        // Both checks run before anything is launched, so bad input shows its error at once and
        // never sets busy.
        if (targetPaise == null) { error = "Enter the target as an amount, like 1,50,000"; return }
        if (bps == null) { error = "Commission must be between 0% and 20%"; return }
        // The coroutine belongs to the composition's scope and is cancelled if the screen leaves
        // composition. It runs on the main thread, where onSaved navigates, whichever thread the
        // repository resumes on.
        scope.launch(Dispatchers.Main) {
            // Setting busy disables the Save button while the call is running. Any old error is
            // cleared so a retry starts clean.
            busy = true
            error = null
            val result = container.salesTeam.savePlan(
                tenantId = tenantId,
                userId = userId,
                targetPaise = targetPaise,
                commissionBps = bps,
                routes = routes,
                active = active,
                actor = session.asActor(),
            )
            // On success onSaved runs first, and busy is still reset afterwards. On failure the
            // exception message is shown, or a fixed fallback if the message is null.
            if (result.isSuccess) onSaved()
            result.exceptionOrNull()?.let { error = it.message ?: "Could not save the plan" }
            busy = false
        }
    }

    // Runs once for each userId. If profileFor returns null, the effect stops early: the fields
    // keep their defaults and loaded stays false. Once loaded, a recreated screen keeps the
    // restored fields and their unsaved edits.
    LaunchedEffect(userId) {
        if (loaded) return@LaunchedEffect
        val profile = container.salesTeam.profileFor(userId) ?: return@LaunchedEffect
        target = paiseToInput(profile.targetPaise)
        // Zero basis points is shown as an empty field, not "0". The "%" is stripped because the
        // text field already shows a "%" suffix.
        commission = if (profile.commissionBps > 0) SalesTeam.formatBps(profile.commissionBps).removeSuffix("%") else ""
        // The stored routes are turned into the list used by the chips.
        routes = SalesTeam.parseRoutes(profile.routes)
        active = profile.active
        // loaded is set only after every field has been filled, so Save is never enabled on
        // half-loaded values just because of this flag.
        loaded = true
    }

    // The role check comes after the state, the flow collection and the profile load. Those still
    // run for users without team rights; only the editor UI is replaced by a notice.
    if (!session.role.canManageTeam) {
        com.raltalio.app.ui.components.DetailScaffold(title = "Sales plan", onBack = onBack) {
            paddingValues ->
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center,
            ) { androidx.compose.material3.Text("Only the owner can set plans") }
        }
        return
    }

    // Without a matching member, the subtitle falls back to the fixed text "Monthly target".
    val name = member?.name ?: "Monthly target"
    // Two examples. A user found in the snapshot but with no stored profile can be saved, because
    // member is not null. A user with no profile and no snapshot entry cannot, because both checks
    // fail.
    val canSave = loaded || member != null

    com.raltalio.app.ui.components.DetailScaffold(
        title = "Sales plan",
        onBack = onBack,
        subtitle = name,
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                // The button is enabled only when saving is allowed and no save is running.
                Button(
                    onClick = { save() },
                    enabled = canSave && !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                ) {
                    Text(if (busy) "Saving…" else "Save plan")
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item { MemberCard(member) }

            // The error card is added to the list only while there is an error message.
            error?.let { item { ErrorCard(it) } }

            item {
                StepHeader("This month's target", "What you'd like this field officer to sell")
                // The raw text is kept as typed. It is parsed only when save() runs, so invalid
                // text shows no error until the user taps Save.
                OutlinedTextField(
                    value = target,
                    onValueChange = { new -> target = new },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 18.dp),
                    label = { Text("Monthly target") },
                    leadingIcon = { Text("৳", style = MaterialTheme.typography.titleSmall) },
                    placeholder = { Text("0") },
                    supportingText = { Text("Leave blank for no target") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    shape = RoundedCornerShape(14.dp),
                )
            }

            item {
                StepHeader("Commission", "A share of the value they capture — shown in full to them")
                // As with the target, this text is checked only in save(). The suffix shows that
                // the value is entered as a percent.
                OutlinedTextField(
                    value = commission,
                    onValueChange = { new -> commission = new },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 18.dp),
                    label = { Text("Commission") },
                    suffix = { Text("%") },
                    placeholder = { Text("0") },
                    supportingText = { Text("0–20 — this is the money they keep") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    shape = RoundedCornerShape(14.dp),
                )
            }

            item {
                StepHeader("Routes", "Areas they cover — retailers in these areas park here automatically")
                // Tapping a chip for an option already in routes removes it; otherwise the option
                // is appended to the end of the list.
                routeOptions.forEach { option ->
                    val selected = option in routes
                    FilterChip(
                        selected = selected,
                        onClick = { routes = if (selected) routes - option else routes + option },
                        label = { Text(option) },
                        modifier = Modifier.padding(end = 8.dp, bottom = 8.dp),
                        leadingIcon = if (selected) {
                            { Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }
                        } else {
                            null
                        },
                    )
                }
                // Any assigned route not in the shared options (e.g. a custom
                // area) is shown too, so it can be toggled off.
                routes.filter { it !in routeOptions }.forEach { custom ->
                    FilterChip(
                        selected = true,
                        onClick = { routes = routes - custom },
                        label = { Text(custom) },
                        modifier = Modifier.padding(end = 8.dp, bottom = 8.dp),
                        leadingIcon = { Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(16.dp)) },
                    )
                }
                // A typed area joins routes only when the Add icon is tapped. There is no keyboard
                // action, so text left here is not included when the plan is saved.
                OutlinedTextField(
                    value = customRoute,
                    onValueChange = { new -> customRoute = new },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp),
                    label = { Text("Add another area") },
                    placeholder = { Text("e.g. DHM-25") },
                    singleLine = true,
                    trailingIcon = {
                        IconButton(onClick = { addRoute() }) {
                            Icon(
                                Icons.Outlined.Add,
                                contentDescription = "Add",
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        }
                    },
                    shape = RoundedCornerShape(14.dp),
                )
            }

            item {
                AppCard {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        androidx.compose.foundation.layout.Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            androidx.compose.material3.Text(
                                text = "Active this month",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            androidx.compose.material3.Text(
                                text = "Inactive field officers are excluded from pools and reviews",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // The switch changes only local state. The new value is stored when the
                        // plan is saved.
                        Switch(
                            checked = active,
                            onCheckedChange = { on -> active = on },
                        )
                    }
                }
            }

            item { Spacer(Modifier.height(8.dp)) }
        }
    }
}

/**
 * Draws the header card. When member is null it shows a plain "Field officer" placeholder, for
 * example before the snapshot has loaded. Otherwise it shows an avatar, the name, the role label
 * with the phone number, and RoleBadge for the member's role.
 */
@androidx.compose.runtime.Composable
private fun MemberCard(member: SrPerformance?) {
    if (member == null) {
        AppCard(contentPadding = PaddingValues(14.dp)) {
            androidx.compose.material3.Text("Field officer", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    AppCard(contentPadding = PaddingValues(14.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            InitialsAvatar(name = member.name, size = 44.dp)
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(10.dp))
            // The weighted column takes the space left over, which pushes the role badge to the
            // right edge of the card.
            androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.weight(1f)) {
                androidx.compose.material3.Text(
                    text = member.name,
                    style = MaterialTheme.typography.titleSmall,
                )
                androidx.compose.material3.Text(
                    text = "${member.role.label} · ${member.phone}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            RoleBadge(member.role)
        }
    }
}

/** The save error, in the error colours, above the fields. */
@Composable
private fun ErrorCard(message: String) {
    AppCard(
        modifier = Modifier.padding(vertical = 8.dp),
        containerColor = MaterialTheme.colorScheme.errorContainer,
        border = null,
        contentPadding = PaddingValues(14.dp),
    ) {
        Text(message, color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A step's title with a line saying what it is for. */
@Composable
private fun StepHeader(title: String, subtitle: String) {
    androidx.compose.foundation.layout.Column(Modifier.padding(top = 8.dp, bottom = 10.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
