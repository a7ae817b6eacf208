/*
 * Detects phone numbers in free text with three regexes: French national form, French with +33 or
 * 0033, and any +country form. The digit lookarounds keep them from matching inside a longer
 * number.
 */
package fr.torrevo.ia.zenith.horizon.app.util

/** Repère les informations personnelles qu'on refuse d'envoyer à Mia. */
object SensitiveInfoFilter {
    // 06 12 34 56 78, 06.12.34.56.78, 06-12-34-56-78, 0612345678
    private val FRENCH = Regex("(?<!\\d)0[1-9](?:[ .-]?\\d{2}){4}(?!\\d)")
    // +33 6 12 34 56 78, +33 (0)6 12 34 56 78, 0033 612345678
    private val FRENCH_INTERNATIONAL =
        Regex("(?<!\\d)(?:\\+|00)33[ .-]?(?:\\(0\\)[ .-]?)?[1-9](?:[ .-]?\\d{2}){4}(?!\\d)")
    // +1 555 123 4567, +44 20 7946 0958, +49-30-12345678
    private val INTERNATIONAL = Regex("(?<![\\d+])\\+\\d{1,3}(?:[ .-]?\\(?\\d{1,4}\\)?){2,6}(?!\\d)")

    /**
     * A generic international match counts only with 8 to 15 digits in total; for example, +1 555
     * 123 4567 has 11.
     */
    fun containsPhoneNumber(text: String): Boolean =
        FRENCH.containsMatchIn(text) ||
            FRENCH_INTERNATIONAL.containsMatchIn(text) ||
            INTERNATIONAL.findAll(text).any { match -> match.value.count { it.isDigit() } in 8..15 }
}
