package com.raltalio.app.ui.auth

import androidx.compose.ui.graphics.vector.ImageVector

/** A demo account entry. */
internal data class DemoAccount(val label: String, val detail: String, val phone: String, val icon: ImageVector)
