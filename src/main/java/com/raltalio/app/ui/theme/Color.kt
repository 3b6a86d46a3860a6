package com.raltalio.app.ui.theme

import androidx.compose.ui.graphics.Color

// Tailwind-like palette. Each 100 tint is a pill/card background for the darker shade of the same
// hue as text; Amber600 and Red600 sit a shade darker than Tailwind's so that pairing stays
// readable.
val Teal100 = Color(0xFFCCFBF1)
val Teal600 = Color(0xFF0D9488)
val Teal700 = Color(0xFF0F766E)
val Teal800 = Color(0xFF115E59)
val Teal900 = Color(0xFF134E4A)

val Amber100 = Color(0xFFFEF3C7)
val Amber600 = Color(0xFFB45309)

val Green100 = Color(0xFFDCFCE7)
val Green700 = Color(0xFF15803D)

val Red100 = Color(0xFFFEE2E2)
val Red600 = Color(0xFFB91C1C)

val Blue100 = Color(0xFFDBEAFE)
val Blue700 = Color(0xFF1D4ED8)

val Violet100 = Color(0xFFEDE9FE)
val Violet700 = Color(0xFF6D28D9)

val Slate100 = Color(0xFFF1F5F9)
val Slate600 = Color(0xFF475569)

// Platform console accents.
val Blue = Color(0xFF2563EB)
val Cyan = Color(0xFF0E7490)
val Teal = Teal600
val Warning = Amber600
val Danger = Red600
val AccentPurple = Color(0xFF7C3AED)
val Content3 = Color(0xFF64748B)
val BorderLight = Color(0xFFE2E8F0)
