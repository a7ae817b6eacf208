/*
 * Holds animation and effect preferences and shares them with composables through a composition
 * local.
 */
package fr.torrevo.ia.zenith.horizon.app.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Préférences des animations et effets visuels de l'interface.
 */
data class PerformanceSettings(
    val animations: Boolean = true,
    val reducedMotion: Boolean = false,
    val lowPower: Boolean = false,
    val haptics: Boolean = true,
    val typewriter: Boolean = true,
    val shimmer: Boolean = true,
    val tabTransitions: Boolean = true,
    val confetti: Boolean = true
) {
    /**
     * Either lowPower or reducedMotion overrides animations: animations=true with lowPower=true
     * yields false.
     */
    val animationsEnabled: Boolean get() = animations && !lowPower && !reducedMotion
    /**
     * Reduced motion or low power turns effects off whatever shimmer says.
     */
    val visualEffectsEnabled: Boolean get() = animationsEnabled && shimmer
}

/**
 * Reads made where no value is provided get the default settings.
 */
val LocalPerformanceSettings: ProvidableCompositionLocal<PerformanceSettings> =
    staticCompositionLocalOf { PerformanceSettings() }
