package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import android.content.Context

/** Ouvre le client mail vers l'adresse globale. */
internal class OpenGlobalMail(
    private val context: Context,
) : () -> Unit {
    /**
     * Same as OpenContactMail, with a different hard-coded recipient and the captured Context.
     */
    override fun invoke() = openMail(context, "global@maker-intl.example")
}
