/*
 * Stores eight on/off performance toggles in a Preferences DataStore and exposes each one as a
 * Flow plus a suspend setter. Reads go through flag, which maps every stored snapshot to one key's
 * value or its default. Writes go through store, which changes one key in a single edit. Both use
 * the same performanceDataStore property, so a flow emits again once a setter's edit has been
 * written.
 */
package fr.torrevo.ia.zenith.horizon.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate returns the same DataStore for this file every time it is read, so every flow and
 * setter below works on one shared file.
 */
internal val Context.performanceDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "mia_performance_prefs")

/**
 * Les huit réglages de performance ; les valeurs par défaut sont celles de PerformanceSettings.
 */
class PerformancePreferences(private val context: Context) {

    // These defaults apply only while a key has never been written. Reduced motion and low power
    // start off, and the other six start on.
    val animations: Flow<Boolean> = flag(Keys.ANIMATIONS, true)
    val reducedMotion: Flow<Boolean> = flag(Keys.REDUCED_MOTION, false)
    val lowPower: Flow<Boolean> = flag(Keys.LOW_POWER, false)
    val haptics: Flow<Boolean> = flag(Keys.HAPTICS, true)
    val typewriter: Flow<Boolean> = flag(Keys.TYPEWRITER, true)
    val shimmer: Flow<Boolean> = flag(Keys.SHIMMER, true)
    val tabTransitions: Flow<Boolean> = flag(Keys.TAB_TRANSITIONS, true)
    val confetti: Flow<Boolean> = flag(Keys.CONFETTI, true)

    suspend fun setAnimations(enabled: Boolean) = store(Keys.ANIMATIONS, enabled)
    suspend fun setReducedMotion(enabled: Boolean) = store(Keys.REDUCED_MOTION, enabled)
    suspend fun setLowPower(enabled: Boolean) = store(Keys.LOW_POWER, enabled)
    suspend fun setHaptics(enabled: Boolean) = store(Keys.HAPTICS, enabled)
    suspend fun setTypewriter(enabled: Boolean) = store(Keys.TYPEWRITER, enabled)
    suspend fun setShimmer(enabled: Boolean) = store(Keys.SHIMMER, enabled)
    suspend fun setTabTransitions(enabled: Boolean) = store(Keys.TAB_TRANSITIONS, enabled)
    suspend fun setConfetti(enabled: Boolean) = store(Keys.CONFETTI, enabled)

    // The whole preferences snapshot emits on any change. Changing one key can therefore re-emit
    // an unchanged value on the other seven flows.
    private fun flag(key: Preferences.Key<Boolean>, default: Boolean): Flow<Boolean> =
        context.performanceDataStore.data.map { preferences -> preferences[key] ?: default }

    // edit is one atomic read-modify-write, and it suspends until the new value is persisted.
    private suspend fun store(key: Preferences.Key<Boolean>, enabled: Boolean) {
        context.performanceDataStore.edit { preferences ->
            preferences[key] = enabled
        }
    }

    // These strings are the keys stored on disk. Renaming one makes its saved value unreachable,
    // and the flow then reports its default.
    private object Keys {
        val ANIMATIONS = booleanPreferencesKey("animations")
        val REDUCED_MOTION = booleanPreferencesKey("reduced_motion")
        val LOW_POWER = booleanPreferencesKey("low_power")
        val HAPTICS = booleanPreferencesKey("haptics")
        val TYPEWRITER = booleanPreferencesKey("typewriter")
        val SHIMMER = booleanPreferencesKey("shimmer")
        val TAB_TRANSITIONS = booleanPreferencesKey("tab_transitions")
        val CONFETTI = booleanPreferencesKey("confetti")
    }
}
