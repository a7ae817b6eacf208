/*
 * Maps the shared palette onto Material 3 colour schemes and wraps content in MaterialTheme with
 * the app typography.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour roles left unset here keep the darkColorScheme defaults.
 */
private val MiaDarkScheme = darkColorScheme(
    primary = MiaAccent,
    onPrimary = Color.White,
    secondary = MiaAccent2,
    tertiary = MiaAccent3,
    background = MiaBg,
    onBackground = MiaText,
    surface = MiaSurface,
    onSurface = MiaText,
    surfaceVariant = MiaSurface2,
    error = MiaDanger,
    outline = MiaBorder,
)

/**
 * Reuses the accent, secondary, tertiary and error colours from the dark scheme but swaps in light
 * surfaces, dark text and a faint black outline (alpha 0x1A).
 */
private val MiaLightScheme = lightColorScheme(
    primary = MiaAccent,
    onPrimary = Color.White,
    secondary = MiaAccent2,
    tertiary = MiaAccent3,
    background = Color(0xFFF4F4F6),
    onBackground = Color(0xFF111113),
    surface = Color.White,
    onSurface = Color(0xFF111113),
    surfaceVariant = Color(0xFFF2F2F4),
    error = MiaDanger,
    outline = Color(0x1A000000),
)

/** Applies the dark or light scheme; follows the system setting by default. */
@Composable
fun MiaIATheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // For example, darkTheme = false picks MiaLightScheme, so surface becomes white; typography is
    // the same in both modes.
    MaterialTheme(
        colorScheme = if (darkTheme) MiaDarkScheme else MiaLightScheme,
        typography = MiaTypography,
        content = content,
    )
}
