/*
 * Cleanup result that shuts down the given MiaVoice when Compose disposes the effect that returned
 * it.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.runtime.DisposableEffectResult
import fr.torrevo.ia.zenith.horizon.app.util.MiaVoice

class VoiceDisposable(
    private val voice: MiaVoice
) : DisposableEffectResult {
    override fun dispose() {
        voice.shutdown()
    }
}
