package com.raltalio.app.ui.inventory

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bundles the arguments so screen content can be passed wherever a composable lambda is expected;
 * invoking forwards them unchanged.
 */
internal class InventoryContentLambda(
    private val title: String,
    private val subtitle: String,
    private val icon: ImageVector,
    private val color: Long,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        inventoryScreenContent(title, subtitle, icon, color, enabled, modifier, onClick)
    }
}
