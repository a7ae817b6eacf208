/*
 * Turns an HTTP status code into a French title and message for display. Known codes get their own
 * text and any code from 500 to 599 shares one pair. Every other code, 2xx included, falls to a
 * generic pair.
 */
package fr.torrevo.ia.zenith.horizon.app.data.network

/** Traduit un code HTTP en (titre, message) affichables. */
object ApiErrorMapper {
    /**
     * Example: 503 matches 500..599, while 418 reaches else and gets the title "Erreur 418".
     */
    fun map(code: Int): Pair<String, String> = when (code) {
        400 -> "Requête invalide" to "Mia n'a pas compris la demande. Reformule-la et réessaie."
        401 -> "Session expirée 🔑" to "Reconnecte-toi puis réessaie."
        403 -> "Accès refusé ⛔" to "Ton compte n'a pas accès à cette fonctionnalité."
        404 -> "Service introuvable" to "Le service de Mia est momentanément introuvable."
        413 -> "Message trop lourd 📦" to "Ton message ou ton image est trop volumineux."
        429 -> "Trop de demandes 🐇" to "Mia reçoit beaucoup de messages. Patiente quelques secondes."
        in 500..599 -> "Mia est indisponible ⚡" to "Le serveur rencontre un problème. Réessaie dans un instant."
        else -> "Erreur $code" to "Une erreur inattendue est survenue. Réessaie."
    }
}
