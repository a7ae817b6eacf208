/*
 * Maps one chat input to a canned reply, or to null when nothing matches. check normalizes the
 * text once, then tests the rules in a fixed order and returns the first match, so an input that
 * fits several rules gets the earlier one. Each reply can ask for a confetti effect through a
 * flag.
 */
package fr.torrevo.ia.zenith.horizon.app.easter

/**
 * Vérifie si une entrée utilisateur déclenche un easter egg.
 * Retourne la réponse fun à ajouter au chat, ou null.
 */
object EasterEggs {

    /**
     * confetti defaults to false, so only the replies that pass true ask for the effect.
     */
    data class EggReply(val text: String, val confetti: Boolean = false)

    fun check(rawInput: String): EggReply? {
        /**
         * Every test below compares against this lowercased, trimmed value (lowercase uses the
         * root locale), so "  KONAMI " becomes "konami"; new literals must be lowercase to ever
         * match.
         */
        val input = rawInput.trim().lowercase()

        // Clin d'œil à Nyx 💜
        if (input == "/nyx") {
            return EggReply("🌙 Nyx passe le bonjour depuis Discord ! On garde le même esprit ici, juste avec un peu plus de place pour le code.")
        }

        // Réponses classiques geek
        if (input == "42") {
            return EggReply("La réponse à la grande question sur la vie, l'univers et le reste. Tu la connaissais déjà 😉", confetti = true)
        }

        /**
         * contains fires on the word anywhere, such as "konami code?", but the spelled-out
         * sequence must match exactly.
         */
        if (input.contains("konami") || input == "haut haut bas bas gauche droite gauche droite b a") {
            return EggReply("🕹️ Code Konami détecté ! +30 vies, malheureusement inutilisables ici. Mais bravo pour la mémoire.", confetti = true)
        }

        // Déclarations à Mia
        if (input in listOf("je t'aime mia", "mia je t'aime", "i love you mia")) {
            return EggReply("💜 Moi aussi je t'aime bien ! Enfin, à ma façon — je suis un tas de maths très motivé.", confetti = true)
        }

        /**
         * Punctuation is not stripped, so "qui es-tu vraiment ?" misses both forms.
         */
        if (input == "qui es-tu vraiment" || input == "qui es tu vraiment") {
            return EggReply("Officiellement : Mia AI, par Atelier Lumière. Officieusement : un projet fait avec beaucoup trop de café ☕ et pas assez de sommeil.")
        }

        if (input == "self-destruct" || input == "autodestruction") {
            return EggReply("Séquence d'autodestruction... annulée. On a encore besoin de toi comme utilisateur, pas comme cratère. 💥❌")
        }

        /**
         * The phrase may sit inside a longer text, but the number needs an exact match, so
         * "1.6180" misses.
         */
        if (input.contains("nombre d'or") || input == "1.618") {
            return EggReply("φ = 1,6180339887... Personne ne demande jamais ça, merci d'avoir fait l'effort 🌀")
        }

        /**
         * null means no rule matched.
         */
        return null
    }
}
