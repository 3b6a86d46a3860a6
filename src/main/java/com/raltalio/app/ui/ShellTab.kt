package com.raltalio.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A navigation tab: its route, label and icons. */
internal data class ShellTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
)
