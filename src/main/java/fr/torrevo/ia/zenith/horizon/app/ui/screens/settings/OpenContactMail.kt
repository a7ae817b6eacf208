package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import android.content.Context

/** Ouvre le client mail vers l'adresse de contact. */
internal class OpenContactMail(
    private val context: Context,
) : () -> Unit {
    /**
     * Uses the Context captured at construction, not one fetched at click time.
     */
    override fun invoke() = openMail(context, "contact@maker.example")
}
