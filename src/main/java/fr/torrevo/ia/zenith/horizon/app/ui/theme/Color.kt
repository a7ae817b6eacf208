/*
 * Brand palette as ARGB hex: near-black surfaces that lighten step by step, pink and violet
 * accents, text greys and status colours, shared by the dark scheme in Theme.kt.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.theme

import androidx.compose.ui.graphics.Color

// Dark
val MiaBg = Color(0xFF050507)
val MiaSurface = Color(0xFF0A0A0D)
val MiaSurface2 = Color(0xFF111116)
val MiaSurface3 = Color(0xFF18181F)
/**
 * Alpha 0x14 is 20/255, about 8% white, so borders tint whatever lies beneath; the hover variant's
 * 0x29 is about 16%.
 */
val MiaBorder = Color(0x14FFFFFF)
val MiaBorderHover = Color(0x29FFFFFF)

// Accents
val MiaAccent = Color(0xFFFF4FA3)
val MiaAccent2 = Color(0xFFB44BFF)
val MiaAccent3 = Color(0xFFFF8BDC)

val MiaText = Color(0xFFFFFFFF)
val MiaTextSoft = Color(0xFFD4D4D8)
val MiaTextMuted = Color(0xFF8A8A8F)
val MiaDanger = Color(0xFFFF6B6B)
val MiaSuccess = Color(0xFF4ADE80)

/** Gradient (accent → violet). */
val MiaGradient = listOf(MiaAccent, MiaAccent2)
