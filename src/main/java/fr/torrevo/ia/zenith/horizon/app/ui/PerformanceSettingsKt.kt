@file:JvmName("PerformanceSettingsKt")

package fr.torrevo.ia.zenith.horizon.app.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Without a provider, defaults apply; a changed value recomposes the whole provided subtree.
 */
val LocalPerformanceSettings: ProvidableCompositionLocal<PerformanceSettings> =
    staticCompositionLocalOf { PerformanceSettings() }
