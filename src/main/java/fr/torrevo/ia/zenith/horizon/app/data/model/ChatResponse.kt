/*
 * Gson fills this class from a chat reply whose text can arrive under any of four fields.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

import com.google.gson.annotations.SerializedName

data class ChatResponse(
    val mia: String? = null,
    val reply: String? = null,
    val message: String? = null,
    val response: String? = null,
    val reflexion: String? = null,
    val error: String? = null,
    @SerializedName("error_code")
    val errorCode: String? = null
) {
    /**
     * The first non-null field wins, in this order: mia, reply, message, response. With only reply
     * set, it returns reply. With none set, it returns null.
     */
    val text: String?
        get() = mia ?: reply ?: message ?: response
}
