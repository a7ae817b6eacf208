/*
 * Order-creation reply whose approveUrl, orderId and error are nullable, defaulting to null.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class PaypalCreateOrderResponse(
    val approveUrl: String? = null,
    val orderId: String?    = null,
    val error: String?      = null
)
