package fr.torrevo.ia.zenith.horizon.app.util

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/** Lecture à voix haute des réponses de Mia (synthèse vocale du système, en français). */
class MiaVoice(context: Context) : TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = null
    // Text asked for before the engine was bound; spoken once it is.
    private var pending: String? = null

    init {
        tts = TextToSpeech(context.applicationContext, this)
    }

    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) return
        tts?.setLanguage(Locale.FRENCH)
        pending?.let { text ->
            pending = null
            speak(text)
        }
    }

    fun speak(text: String) {
        val result = tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
        if (result != TextToSpeech.SUCCESS) pending = text
    }

    fun shutdown() {
        pending = null
        tts?.stop()
        tts?.shutdown()
        tts = null
    }

    private companion object {
        const val UTTERANCE_ID = "mia-voice"
    }
}
