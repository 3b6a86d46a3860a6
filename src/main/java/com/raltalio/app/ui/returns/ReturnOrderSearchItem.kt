/*
 * Renders the returns search box, bound to a shared MutableState, followed by fixed spacing.
 */
package com.raltalio.app.ui.returns

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raltalio.app.ui.components.SearchField

/** Lazy item: search field and spacing. */
class ReturnOrderSearchItem(
    private val search: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The field shows search.value and writes each edit straight back into it, so anything
        // else reading search recomposes with the new query.
        SearchField(
            search.value,
            { q -> search.value = q },
            "Search invoice or party",
        )
        Spacer(Modifier.height(12.dp))
    }
}
