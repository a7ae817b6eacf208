package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

/**
 * Only ReadyForCheckout, Success and Failed carry data; the other states are singletons.
 */
sealed class PaymentUiState {
    data object Idle : PaymentUiState()
    /** Un code Club a été reçu. */
    data object ClubCodeReceived : PaymentUiState()
    data object Loading : PaymentUiState()
    data class ReadyForCheckout(val approveUrl: String) : PaymentUiState()
    /** Confirmation du paiement en cours. */
    data object Confirming : PaymentUiState()
    data class Success(val plan: String) : PaymentUiState()
    data class Failed(val message: String) : PaymentUiState()
}
