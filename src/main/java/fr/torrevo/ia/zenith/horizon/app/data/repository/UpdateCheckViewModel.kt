/*
 * Runs a single update check when the view model is created and exposes the result as
 * updateAvailable. The remote version text is fetched on the IO dispatcher and compared with the
 * last version stored in PreferencesRepository. It is published only if it differs; failures or
 * non-success responses leave the flow null. dismiss records the pending version as seen and
 * clears the flow.
 */
package fr.torrevo.ia.zenith.horizon.app.data.repository

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import okhttp3.Request

class UpdateCheckViewModel(app: Application) : AndroidViewModel(app) {

    private val prefs  = PreferencesRepository(app)
    private val client = NetworkModule.getClient()

    /**
     * Null means nothing to announce; otherwise it holds the trimmed remote version text.
     */
    private val _updateAvailable = MutableStateFlow<String?>(null)
    val updateAvailable: StateFlow<String?> = _updateAvailable.asStateFlow()

    init { checkForUpdate() }

    private fun checkForUpdate() {
        viewModelScope.launch {
            try {
                val remoteVersion = fetchRemoteVersion() ?: return@launch
                val seenVersion   = prefs.lastSeenVersion.first()
                // For example, remote 3.2.0 with stored 3.1.5 publishes 3.2.0, while a remote
                // value of 3.1.2, or one already dismissed, publishes nothing.
                if (remoteVersion != "3.1.2" && remoteVersion != seenVersion) {
                    _updateAvailable.value = remoteVersion
                }
            } catch (_: Exception) { /* pas de réseau ou texte inaccessible — on skip */ }
        }
    }

    // Blocking network call, kept off the main thread
    private suspend fun fetchRemoteVersion(): String? = withContext(Dispatchers.IO) {
        try {
            val request  = Request.Builder().url(VERSION_TXT_URL).build()
            client.newCall(request).execute().use {
                if (it.isSuccessful) it.body?.string()?.trim() else null
            }
        } catch (_: Exception) { null }
    }

    fun dismiss() {
        val version = _updateAvailable.value ?: return
        // The flow is cleared at once while the preference write finishes later in viewModelScope,
        // so collectors see null without waiting for storage.
        viewModelScope.launch { prefs.setLastSeenVersion(version) }
        _updateAvailable.value = null
    }
}

/**
 * The address that fetchRemoteVersion requests.
 */
private const val VERSION_TXT_URL = "https://app-site.example/version/app/application.txt"

const val UPDATE_PAGE_URL = "https://ai.app-site.example/app"
