package fr.torrevo.ia.zenith.horizon.app.data.model

// --------------------------------------------------------------------------
// PayPal
// --------------------------------------------------------------------------
data class PaypalCaptureRequest(
    val orderID: String,
    val payerId: String?,
    val plan: String?,
    val uid: String?
)
