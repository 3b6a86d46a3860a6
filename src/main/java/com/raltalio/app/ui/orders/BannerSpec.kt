package com.raltalio.app.ui.orders

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Icon, colours and text for a status banner. */
internal data class BannerSpec(val icon: ImageVector, val tint: Color, val background: Color, val title: String, val body: String)
