package fr.torrevo.ia.zenith.horizon.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per file name; never open a second one on this file.
 */
internal val Context.performanceDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "mia_performance_prefs")
