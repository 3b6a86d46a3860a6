/*
 * Builds the dashboard's header as a lazy-list item: a greeting, the user's first name with the
 * tenant name, a plan badge and a round avatar holding the user's initial. The class keeps the
 * session and the navigation callback, and Content runs inside a LazyItemScope. Tapping the avatar
 * is the only way this header navigates.
 */
package com.raltalio.app.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.raltalio.app.core.model.Session
import com.raltalio.app.core.util.greeting
import com.raltalio.app.ui.components.ScreenHeader

internal class DashboardHeaderItem(
    private val session: Session,
    private val navigate: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The subtitle keeps the text before the first space, so userName "Ana Maria Costa" with
        // tenantName "North" reads "Ana · North".
        ScreenHeader(title = greeting() + ",", subtitle = (session.userName.split(" ").firstOrNull() ?: session.userName) + " · " + session.tenantName) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With no planCode the badge reads "Trial".
                val plan = session.planCode?.label ?: "Trial"
                Box(Modifier.clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.secondaryContainer)
                    .padding(horizontal = 9.dp, vertical = 5.dp)) { Text(plan, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSecondaryContainer) }
                Spacer(Modifier.width(8.dp))
                // A tap passes the route "more" to navigate.
                Box(Modifier.size(38.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary).clickable { navigate("more") }, contentAlignment = Alignment.Center) {
                    // take(1) returns an empty string for an empty userName, so the avatar then
                    // shows no letter.
                    Text(session.userName.take(1).uppercase(), style = MaterialTheme.typography.titleSmall, color = Color.White)
                }
            }
        }
    }
}
