/*
 * Order-creation payload: plan, user id and email, all required and non-null.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class PaypalCreateOrderRequest(
    val plan: String,
    val uid: String,
    val email: String
)
