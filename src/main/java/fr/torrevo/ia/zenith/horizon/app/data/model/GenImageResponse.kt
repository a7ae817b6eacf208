package fr.torrevo.ia.zenith.horizon.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Réponse tolérante de l'API de génération d'image.
 * L'image et la légende peuvent arriver sous différents noms de champ.
 */
data class GenImageResponse(
    val image: String?       = null,
    @SerializedName("imageBase64") val imageBase64: String? = null,
    @SerializedName("imageUrl")    val imageUrlField: String? = null,
    val url: String?         = null,

    val mia: String?         = null,
    val reply: String?       = null,
    val message: String?     = null,
    val caption: String?     = null,

    val error: String?       = null
) {
    /**
     * L'image, peu importe le champ utilisé. Les data URI et les URL http
     * sont renvoyées telles quelles ; une chaîne base64 brute est préfixée
     * en data URI PNG.
     */
    val resolvedImage: String?
        get() {
            // The first non-null field wins, in this order; an empty string still wins and is then
            // prefixed.
            val raw = image ?: imageBase64 ?: imageUrlField ?: url ?: return null
            // "https" also matches the "http" prefix; raw "abc" becomes
            // "data:image/png;base64,abc".
            return if (!raw.startsWith("data:") && !raw.startsWith("http")) {
                "data:image/png;base64,$raw"
            } else {
                raw
            }
        }

    /**
     * Same first-non-null rule: mia, then reply, message, caption.
     */
    val resolvedCaption: String?
        get() = mia ?: reply ?: message ?: caption
}
