package fr.torrevo.ia.zenith.horizon.app.util

import java.text.Normalizer

/**
 * Contrôle parental : bloque une question contenant un mot adulte ou violent (français ou
 * anglais), en mot entier, sans tenir compte de la casse ni des accents.
 */
object ParentalFilter {
    private val BLOCKED_WORDS = listOf(
        // Contenus adultes
        "porn", "porno", "pornographie", "pornographique", "pornography", "sexe", "sex", "sexy",
        "sexuel", "sexuelle", "sexuels", "sexuelles", "sexual", "erotique", "erotic", "nude",
        "nudes", "naked", "nudite", "nsfw", "xxx", "hentai", "masturbation", "masturber",
        "masturbate", "orgasme", "orgasm", "fellation", "blowjob", "sodomie", "partouze",
        "prostituee", "prostitution", "prostitute", "onlyfans", "salope", "pute", "slut", "whore",
        // Violence
        "tuer", "meurtre", "assassiner", "assassinat", "kill", "murder", "suicide", "suicider",
        "torture", "torturer", "massacre", "decapiter", "decapitation", "behead", "viol", "violer",
        "rape", "bombe", "bomb", "explosif", "explosive", "terroriste", "terrorisme", "terrorist",
        "terrorism", "attentat", "fusillade", "arme a feu", "firearm",
        // Drogues
        "drogue", "cocaine", "meth", "ecstasy",
    )

    private val PATTERN = Regex(
        BLOCKED_WORDS.joinToString("|", prefix = "\\b(?:", postfix = ")(?:s|es)?\\b") {
            it.replace(" ", "\\s+")
        }
    )

    fun isBlocked(text: String): Boolean = PATTERN.containsMatchIn(normalize(text))

    // "Sexualité" and "SEXUALITE" both become "sexualite".
    private fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase()
}
