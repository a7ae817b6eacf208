/*
 * Carries an image-generation prompt together with an optional uid.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class GenImageRequest(
    val prompt: String,
    val uid: String?
)
