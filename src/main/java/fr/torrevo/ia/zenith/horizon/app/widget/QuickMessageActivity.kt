/*
 * Shows a small form that sends one message to the chat backend and then closes. The click handler
 * trims the text, disables the button and runs the request on the IO dispatcher. The request
 * carries the signed-in user's uid, or null when nobody is signed in. The result appears as a
 * toast on the main thread before finish().
 */
package fr.torrevo.ia.zenith.horizon.app.widget

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatRequest
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuickMessageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply { hint = "Écris à Mia AI…"; minLines = 3 }
        val send = Button(this).apply { text = "Envoyer" }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(28,28,28,28); addView(input); addView(send) }
        setContentView(root)
        send.setOnClickListener {
            val text = input.text.toString().trim()
            // Blank or whitespace-only input sends nothing and leaves the button enabled.
            if (text.isEmpty()) return@setOnClickListener
            // Disabling the button blocks a second send while the request runs; it is never
            // re-enabled because the activity then finishes.
            send.isEnabled = false
            CoroutineScope(Dispatchers.IO).launch {
                // Any thrown error becomes a null response, which the toast treats the same as an
                // unsuccessful HTTP reply.
                val response = runCatching {
                    val user = FirebaseAuth.getInstance().currentUser
                    NetworkModule.api.chat("https://assistant-backend.example/.netlify/functions/chat",
                        ChatRequest(text, user?.uid,
                            "widget-${System.currentTimeMillis()}")
                    )
                }.getOrNull()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@QuickMessageActivity,
                        if (response?.isSuccessful == true) "Mia AI a reçu ton message ✨" else "Impossible d'envoyer le message",
                        Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
}
