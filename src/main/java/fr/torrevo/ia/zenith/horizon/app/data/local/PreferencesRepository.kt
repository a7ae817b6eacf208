/*
 * Persists app settings and rating-prompt counters in one Preferences DataStore file and exposes
 * each as a Flow. Each Flow maps the whole preferences snapshot to a single key and substitutes a
 * default when that key is absent, so collectors get a value before anything has been written.
 * Because no filtering is applied, each Flow emits again after any edit to the file, not only
 * edits to its own key. Each setter is a suspend function that writes one key in its own edit
 * transaction. All members share the Context.dataStore instance and the private Keys object.
 */
package fr.torrevo.ia.zenith.horizon.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per process for this file name; keep it top-level, because a
 * second DataStore opened on the same file at the same time fails.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "mia_prefs")

class PreferencesRepository(private val context: Context) {

    // Unlike the other flags, an unset dark theme reads as true.
    val darkTheme: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.DARK_THEME] ?: true
    }

    val lastSeenVersion: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[Keys.LAST_SEEN_VERSION] ?: ""
    }

    // Reads 0 until incrementSuccessfulExchanges first runs.
    val successfulExchanges: Flow<Int> = context.dataStore.data.map { preferences ->
        preferences[Keys.SUCCESSFUL_EXCHANGES] ?: 0
    }

    val hasRated: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.HAS_RATED] ?: false
    }

    val neverAskRating: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.NEVER_ASK_RATING] ?: false
    }

    // Stays 0L until setLastRatingPromptAt is called.
    val lastRatingPromptAt: Flow<Long> = context.dataStore.data.map { preferences ->
        preferences[Keys.LAST_RATING_PROMPT_AT] ?: 0L
    }

    val parentalControlEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.PARENTAL_CONTROL] ?: false
    }

    val sortConversationsEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.SORT_CONVERSATIONS] ?: false
    }

    val incognitoEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[Keys.INCOGNITO] ?: false
    }

    suspend fun setDarkTheme(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.DARK_THEME] = enabled
        }
    }

    suspend fun setLastSeenVersion(version: String) {
        context.dataStore.edit { preferences ->
            preferences[Keys.LAST_SEEN_VERSION] = version
        }
    }

    // The read and write run inside one edit transaction, which DataStore runs one at a time, so
    // concurrent calls do not lose counts. The result is captured from the lambda: a stored 4
    // becomes 5 and returns 5, and an unset key returns 1. At Int.MAX_VALUE the addition wraps to
    // Int.MIN_VALUE.
    suspend fun incrementSuccessfulExchanges(): Int {
        var newValue = 0
        context.dataStore.edit { preferences ->
            val current = preferences[Keys.SUCCESSFUL_EXCHANGES] ?: 0
            newValue = current + 1
            preferences[Keys.SUCCESSFUL_EXCHANGES] = newValue
        }
        return newValue
    }

    suspend fun setHasRated(value: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.HAS_RATED] = value
        }
    }

    suspend fun setNeverAskRating(value: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.NEVER_ASK_RATING] = value
        }
    }

    suspend fun setLastRatingPromptAt(timestamp: Long) {
        context.dataStore.edit { preferences ->
            preferences[Keys.LAST_RATING_PROMPT_AT] = timestamp
        }
    }

    suspend fun setParentalControlEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.PARENTAL_CONTROL] = enabled
        }
    }

    suspend fun setSortConversationsEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.SORT_CONVERSATIONS] = enabled
        }
    }

    suspend fun setIncognitoEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[Keys.INCOGNITO] = enabled
        }
    }

    // These strings name the stored entries; renaming one orphans existing data, so its Flow falls
    // back to its default.
    private object Keys {
        val DARK_THEME = booleanPreferencesKey("dark_theme")
        val LAST_SEEN_VERSION = stringPreferencesKey("last_seen_version")
        val SUCCESSFUL_EXCHANGES = intPreferencesKey("successful_exchanges")
        val HAS_RATED = booleanPreferencesKey("has_rated")
        val NEVER_ASK_RATING = booleanPreferencesKey("never_ask_rating")
        val LAST_RATING_PROMPT_AT = longPreferencesKey("last_rating_prompt_at")
        val PARENTAL_CONTROL = booleanPreferencesKey("parental_control")
        val SORT_CONVERSATIONS = booleanPreferencesKey("sort_conversations")
        val INCOGNITO = booleanPreferencesKey("incognito")
    }
}
