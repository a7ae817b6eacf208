/*
 * Gson serializes this class as the request body. SerializedName fixes the image keys as
 * snake_case JSON names, and mode and plan default to "normal" and "free".
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    val message: String,
    val uid: String?,
    @SerializedName("sessionId")
    val sessionId: String?,
    val mode: String = "normal",
    val plan: String = "free",
    @SerializedName("image_base64")
    val imageBase64: String? = null,
    @SerializedName("image_mime_type")
    val imageMimeType: String? = null
)
