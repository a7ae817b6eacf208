/*
 * Capture reply with optional status and error text, both null by default.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class PaypalCaptureResponse(
    val status: String? = null,
    val error: String? = null
)
