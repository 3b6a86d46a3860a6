/*
 * Chooses which top-level screen the app shows, based on the container's boot, workspace-setup,
 * session and lock flows, and runs the inactivity lock that feeds that choice. RaltalioRoot
 * collects those flows and records the time of the last pointer event. It locks through
 * container.auth on a polling timer or when the app stops, then picks one of splash, lock,
 * first-run setup, sign-in, platform console, suspended notice or tenant shell. Each shell owns
 * its own NavHost and shows a bottom bar only on its tab roots. Tab taps go through BottomTabs,
 * and in-screen links go through navigateTo.
 */
package com.raltalio.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.SpaceDashboard
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.SpaceDashboard
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavType
import androidx.compose.runtime.LaunchedEffect
import com.raltalio.app.AppContainer
import com.raltalio.app.core.model.Session
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole
import com.raltalio.app.core.repo.SessionState
import com.raltalio.app.core.session.SessionStore
import com.raltalio.app.ui.auth.AuthScreen
import com.raltalio.app.ui.auth.LockScreen
import com.raltalio.app.ui.backup.rememberWorkspaceBackupAction
import com.raltalio.app.ui.navigation.Routes
import com.raltalio.app.ui.platform.PlatformHomeScreen
import com.raltalio.app.ui.orders.OrderDetailScreen
import com.raltalio.app.ui.platform.PlatformNewTenantScreen
import com.raltalio.app.ui.platform.PlatformPlansScreen
import com.raltalio.app.ui.platform.PlatformTenantsScreen
import com.raltalio.app.ui.platform.signOutFromPlatform
import com.raltalio.app.ui.products.ProductsScreen
import com.raltalio.app.ui.theme.Teal100
import com.raltalio.app.ui.theme.Teal700
import com.raltalio.app.ui.theme.Teal900
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// How often the idle lock re-checks for inactivity.
private const val IDLE_CHECK_INTERVAL_MS = 5_000L
/**
 * Each route must equal a NavHost route string exactly, because TenantShell shows the bottom bar
 * only when the current destination route is one of these five strings.
 */
private val tenantTabs = listOf(
    ShellTab("home", "Home", Icons.Outlined.SpaceDashboard, Icons.Rounded.SpaceDashboard),
    ShellTab("orders", "Orders", Icons.Outlined.ReceiptLong, Icons.Rounded.ReceiptLong),
    ShellTab("inventory", "Stock", Icons.Outlined.Inventory2, Icons.Rounded.Inventory2),
    ShellTab("customers", "Parties", Icons.Outlined.Groups, Icons.Rounded.Groups),
    ShellTab("more", "More", Icons.Outlined.Menu, Icons.Rounded.Menu),
)
/**
 * Only these three console routes count as tab roots, so "platform/new" and
 * "platform/tenant/{tenantId}" show neither the bottom bar nor the sign-out row.
 */
private val platformTabs = listOf(
    ShellTab("platform", "Console", Icons.Outlined.SpaceDashboard, Icons.Rounded.SpaceDashboard),
    ShellTab("platform/tenants", "Workspaces", Icons.Outlined.Storefront, Icons.Rounded.Storefront),
    ShellTab("platform/plans", "Plans", Icons.Outlined.WorkspacePremium, Icons.Rounded.WorkspacePremium),
)
/** Root: splash until ready, then lock screen / first-run setup / sign-in / platform console / tenant shell. */
@Composable
fun RaltalioRoot(container: AppContainer) {
    // Until ready emits true, the splash stays up whatever the session state is.
    val booted by container.ready.collectAsStateWithLifecycle()
    val needsWorkspace by container.needsWorkspace.collectAsStateWithLifecycle()
    // Remembered so observeSessionState() is called once for this composition; a fresh flow on
    // each recomposition would make the collector below start over.
    val stateFlow = remember { container.auth.observeSessionState() }
    // The Loading initial value keeps the splash visible until the flow's first real emission.
    val sessionState by stateFlow.collectAsStateWithLifecycle(SessionState.Loading)
    // Starts as false, so no lock screen appears before the stored lock state arrives.
    val locked by container.auth.locked.collectAsStateWithLifecycle(false)
    // Idle timeout — 0 means never lock for inactivity, so we never schedule the check.
    val idleTimeoutMinutes by container.auth.idleTimeoutMinutes.collectAsStateWithLifecycle(SessionStore.DEFAULT_IDLE_TIMEOUT_MINUTES)
    // Non-null only for Active; Loading and SignedOut give null, and both the idle effect and the
    // screen choice below key on that null.
    val session = (sessionState as? SessionState.Active)?.session
    // Backup action: bound to the unlocked owner's account, and enabled on the signed-out
    // first-run setup screen.
    val activeOwnerId = session?.takeIf { !locked && it.role == UserRole.OWNER }?.userId
    // The owner id is null whenever the app is locked or the user is not an OWNER. The flag is
    // true only while the first-run setup screen can be showing, which is why setup calls the
    // action with null and the tenant shell passes session.userId.
    val restoreWorkspaceBackup = rememberWorkspaceBackupAction(
        container,
        activeOwnerId,
        booted && needsWorkspace && sessionState is SessionState.SignedOut,
    )
    // The inactivity clock is a plain timestamp that user interaction bumps (via pointerInput below).
    val scope = rememberCoroutineScope()
    // A remembered state holder, so the pointer handler, the polling loop and the ON_STOP check
    // all read and write one stamp that survives recomposition.
    val lastInteractionAt = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Periodically compare the last interaction stamp against the timeout and lock once exceeded.
    LaunchedEffect(key1 = session, locked, idleTimeoutMinutes) {
        // No loop runs when signed out or loading, when already locked, or when the timeout is
        // zero or negative.
        if (session == null || locked || idleTimeoutMinutes <= 0) return@LaunchedEffect
        // Resetting the stamp means time spent locked or signed out is not counted against the new
        // session, so unlocking does not lock again at once.
        lastInteractionAt.longValue = System.currentTimeMillis()
        while (isActive) {
            delay(IDLE_CHECK_INTERVAL_MS)
            val idleFor = System.currentTimeMillis() - lastInteractionAt.longValue
            // With a 5-minute timeout the limit is 5 * 60,000 = 300,000 ms. Because checks come
            // every 5,000 ms, the lock lands between 300 and 305 seconds after the last touch.
            if (idleFor > idleTimeoutMinutes * 60_000L) {
                container.auth.lock()
                // After lock() the locked flow turns true, which restarts the effect, and the
                // restarted effect returns early, so the loop ends here either way.
                break
            }
        }
    }
    // On going to the background, lock right away if the idle timeout has already passed.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        // first() suspends and the lifecycle callback does not, so the check runs in the
        // composition's scope. It is cancelled if RaltalioRoot leaves composition.
        scope.launch {
            // Reads the current value straight from the flow instead of the collected state, and
            // suspends until it has one.
            val timeoutMinutes = container.auth.idleTimeoutMinutes.first()
            val idleFor = System.currentTimeMillis() - lastInteractionAt.longValue
            // Same rule as the polling loop: a timeout of zero or less never locks, and otherwise
            // the app locks only once the idle time is strictly over the limit.
            if (timeoutMinutes > 0 && idleFor > timeoutMinutes * 60_000L) container.auth.lock()
        }
    }
    // This Box wraps every root screen, so a touch anywhere counts as activity, whichever screen
    // is showing.
    Box(
        Modifier.fillMaxSize().pointerInput(Unit) {
            // Any pointer event counts as activity; observed on the Initial pass without consuming it.
            awaitPointerEventScope {
                // The loop ends only when the pointerInput coroutine is cancelled; with Unit as
                // the key that happens only when the Box leaves composition.
                while (true) {
                    // On the Initial pass this handler sees each event before the children do, and
                    // since it does not consume the event, buttons and scrolling still get it.
                    awaitPointerEvent(PointerEventPass.Initial)
                    lastInteractionAt.longValue = System.currentTimeMillis()
                }
            }
        },
    ) {
        // The first matching branch wins, so order matters. The splash covers loading, the lock
        // comes before the signed-out checks, setup comes before sign-in, and platform admins
        // never reach the suspended screen. If no branch matches, the Box stays empty.
        when {
            !booted || sessionState is SessionState.Loading -> SplashScreen()
            session != null && locked -> LockScreen(container, session)
            sessionState is SessionState.SignedOut && needsWorkspace ->
                PlatformNewTenantScreen(
                    container = container,
                    onCreated = { container.finishWorkspaceSetup() },
                    firstWorkspace = true,
                    onRestore = { restoreWorkspaceBackup(null) },
                )
            // Signed out with a workspace already present gives the normal sign-in screen.
            sessionState is SessionState.SignedOut -> AuthScreen(container)
            session != null && session.isPlatformAdmin -> PlatformShell(container, session)
            // The suspended check runs only for non-admin sessions, because the branch above has
            // already taken platform admins.
            session != null && session.tenantStatus == TenantStatus.SUSPENDED -> SuspendedScreen(container, session)
            session != null -> TenantShell(
                container,
                session,
                onBackup = { restoreWorkspaceBackup(session.userId) },
            )
        }
    }
}
/**
 * Static branded screen shown while booting or while the session is still Loading; it holds no
 * state and takes no input.
 */
@Composable
private fun SplashScreen() {
    Box(
        Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(Teal900, Teal700))),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(76.dp).clip(RoundedCornerShape(22.dp)).background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "D",
                    style = MaterialTheme.typography.displaySmall,
                    color = Teal700,
                    fontWeight = FontWeight.Black,
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "Raltalio",
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Distribution, simplified.",
                style = MaterialTheme.typography.bodyMedium,
                color = Teal100,
            )
            Spacer(Modifier.height(28.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        }
    }
}
/**
 * Shown to a non-admin whose tenant is suspended. Both buttons launch in this composable's scope,
 * so their work is cancelled if the screen leaves composition.
 */
@Composable
private fun SuspendedScreen(container: AppContainer, session: Session) {
    val scope = rememberCoroutineScope()
    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(64.dp).clip(RoundedCornerShape(18.dp))
                    .background(MaterialTheme.colorScheme.errorContainer),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "!",
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Spacer(Modifier.height(16.dp))
            Text("Workspace suspended", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(6.dp))
            // The workspace name comes from the session already held, so it matches the session
            // that caused this screen.
            Text(
                "${session.tenantName} is suspended. Contact Raltalio support to restore access.",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(20.dp))
            // Retry only requests a fresh session. The screen changes only when the refreshed
            // state reaches RaltalioRoot with a different tenant status.
            Button(
                onClick = { scope.launch { container.auth.refreshSession() } },
                shape = RoundedCornerShape(12.dp),
            ) { Text("Retry") }
            // Signing out returns to sign-in, e.g. for an account in another workspace.
            val signOut = remember(container) { SuspendedScreenSignOut(container) }
            // The block is remembered per container, so the same instance is reused across
            // recompositions, and it runs as the body of the launched coroutine.
            TextButton(onClick = { scope.launch(block = signOut) }) { Text("Sign out") }
        }
    }
}
/**
 * Tenant workspace shell: one NavHost starting at "home", with the bottom bar shown only on the
 * five tab roots. onBackup is threaded through to the settings destination only.
 */
@Composable
private fun TenantShell(container: AppContainer, session: Session, onBackup: () -> Unit) {
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    val route = backStack?.destination?.route
    // The destination route is the template string, so detail screens such as "order/{orderId}"
    // never match a tab and hide the bar.
    val showBottomBar = tenantTabs.any { it.route == route }
    Scaffold(
        bottomBar = { if (showBottomBar) BottomTabs(nav, tenantTabs, route) },
        containerColor = MaterialTheme.colorScheme.background,
        // No content insets from Scaffold; the bottom bar pads for the navigation bar itself.
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        NavHost(nav, startDestination = "home", modifier = Modifier.padding(inner)) {
            // Most destinations build a route object on each composition of the entry, then invoke
            // it with the animated scope (this) and the back-stack entry (it).
            composable("home") { TenantShellDashboardContent(container, session, nav)(this, it) }
            composable("orders") { TenantShellOrdersDestination(container, session, nav)(this, it) }
            composable("inventory") { InventoryRoute(container, session, nav).Content(this, it) }
            composable("more") { TenantShellMoreComposable(container, session, nav)(this, it) }
            composable("customers") { TenantShellCustomersComposable(container, session, nav)(this, it) }
            // Orders
            composable(
                "order/new?customerId={customerId}",
                arguments = listOf(
                    navArgument("customerId") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { TenantShellCreateOrderComposable(container, session, nav)(this, it) }
            // A missing orderId argument reaches the screen as an empty string. Back pops one
            // entry, and links go through navigateTo.
            composable("order/{orderId}") { OrderDetailScreen(container, session, it.arguments?.getString("orderId") ?: "", { nav.popBackStack() }, nav::navigateTo) }
            // Inventory
            composable("products") { ProductsScreen(container, session, nav::navigateTo) }
            composable("product/new") { TenantShellNewProductContent(container, session, nav)(this, it) }
            composable("product/{productId}/edit") { TenantShellEditProductContent(container, session, nav)(this, it) }
            composable("product/{productId}") { ProductDetailRoute(container, session, nav)(this, it) }
            // productId is optional; plain "stock/in" gives null.
            composable(
                "stock/in?productId={productId}",
                arguments = listOf(
                    navArgument("productId") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { StockInRoute(container, session, nav)(this, it) }
            composable("stock/movements") { MovementsRoute(container, session, nav)(this, it) }
            composable("warehouses") { WarehousesRoute(container, session, nav)(this, it) }
            // Customers
            composable("customer/new") { CustomerEditorNewRoute(container, session, nav)(this, it) }
            composable("customer/{customerId}/edit") { CustomerEditorRoute(container, session, nav)(this, it) }
            composable("customer/{customerId}") { TenantShellCustomerDetailDestination(container, session, nav)(this, it) }
            // customerId is a required path segment, while orderId is optional and defaults to
            // null when the query is left off.
            composable(
                "payment/{customerId}?orderId={orderId}",
                arguments = listOf(
                    navArgument("customerId") { type = NavType.StringType },
                    navArgument("orderId") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { TenantShellPaymentDestination(container, session, nav)(this, it) }
            composable("ledger") { TenantShellLedgerDestination(container, session, nav)(this, it) }
            // Reports
            composable("reports") { TenantShellReportsDestination(container, session, nav)(this, it) }
            // Returns
            composable("returns") { ReturnsRoute(container, session, nav).Content(this, it) }
            composable("returns/new") { ReturnOrderPickerRoute(container, session, nav).Content(this, it) }
            // orderId is a required string segment here, unlike the optional query arguments
            // above.
            composable(
                "returns/new/{orderId}",
                arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            ) { CreateReturnRoute(container, session, nav).Content(this, it) }
            composable("returns/detail/{returnId}") { ReturnDetailRoute(container, session, nav).Content(this, it) }
            // More › Settings / Team / Subscription
            composable("subscription") { SubscriptionRoute(container, session, nav)(this, it) }
            composable("team") { TeamRoute(container, session, nav)(this, it) }
            composable("team/new") { TeamEditorNewRoute(container, session, nav)(this, it) }
            composable("team/{userId}/edit") { TeamEditorRoute(container, session, nav)(this, it) }
            // Sales team
            composable("sales-team") { SalesTeamRoute(session, container, nav)(this, it) }
            // Routes builds the template with a literal "{userId}" placeholder, so the destination
            // receives its argument under the name userId.
            composable(Routes.srDetail("{userId}")) { TenantShellSrDetailComposable(session, container, nav)(this, it) }
            composable(Routes.srPlan("{userId}")) { TenantShellSrPlanEditorComposable(session, container, nav)(this, it) }
            // Settings is the only destination that receives the backup action handed in from
            // RaltalioRoot.
            composable("settings") { TenantShellSettingsComposable(container, session, nav, onBackup)(this, it) }
        }
    }
}
/**
 * Platform console shell: a NavHost starting at "platform". On the tab roots it shows a sign-out
 * row on top and a bottom bar below.
 */
@Composable
private fun PlatformShell(container: AppContainer, session: Session) {
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    val route = backStack?.destination?.route
    val showBottomBar = platformTabs.any { it.route == route }
    val scope = rememberCoroutineScope()
    Scaffold(
        // The console's tab roots offer sign-out above their content.
        topBar = {
            if (showBottomBar) Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.End) {
                // Sign-out runs in this shell's composition scope, so it is cancelled if the shell
                // leaves composition first.
                TextButton(onClick = { scope.launch { signOutFromPlatform(container) } }) { Text("Sign out") }
            }
        },
        bottomBar = { if (showBottomBar) BottomTabs(nav, platformTabs, route) },
        containerColor = MaterialTheme.colorScheme.background,
        // No content insets from Scaffold; the bottom bar pads for the navigation bar itself.
        contentWindowInsets = WindowInsets(0),
    ) { inner ->
        NavHost(nav, startDestination = "platform", modifier = Modifier.padding(inner)) {
            composable("platform") { PlatformHomeScreen(container, session, nav::navigateTo) }
            // The tenants tab receives popBackStack as its back action, along with navigateTo for
            // links such as the new-tenant and tenant-detail routes.
            composable("platform/tenants") { PlatformTenantsScreen(container, session, { nav.popBackStack() }, nav::navigateTo) }
            composable("platform/plans") { PlatformPlansScreen(container) }
            // Workspace creation from the console reuses the shell's NavHost controller, unlike
            // the first-run setup screen in RaltalioRoot.
            composable("platform/new") { PlatformShellNewTenantContent(container, nav)(this, it) }
            composable("platform/tenant/{tenantId}") { PlatformShellTenantDetailContent(container, session, nav)(this, it) }
        }
    }
}
/**
 * Shared bottom bar for both shells. Each tab keeps its own back stack through save and restore of
 * state.
 */
@Composable
private fun BottomTabs(nav: NavHostController, shellTabs: List<ShellTab>, route: String?) {
    NavigationBar(
        modifier = Modifier.navigationBarsPadding(),
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
    ) {
        shellTabs.forEach { tab ->
            val selected = route == tab.route
            NavigationBarItem(
                selected = selected,
                onClick = {
                    nav.navigate(tab.route) {
                        // Pops back to the start destination and saves the popped entries. For
                        // example, going from order/42 to Stock saves the orders stack, and
                        // tapping Orders again restores order/42.
                        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                        // Tapping the tab that is already showing does not push a second copy of
                        // it.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(if (selected) tab.selectedIcon else tab.icon, contentDescription = tab.label) },
                label = { Text(tab.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    indicatorColor = Teal100,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
        }
    }
}
/** Navigates with launchSingleTop so repeated navigation doesn't stack the same destination. */
internal fun NavHostController.navigateTo(route: String) {
    // Only the top entry is compared, so a matching entry deeper in the stack is left in place and
    // a new one is pushed.
    navigate(route) { launchSingleTop = true }
}
