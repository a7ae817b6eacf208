/*
 * Drives a payment screen through UI states exposed as StateFlows. A checkout request asks a
 * backend to create a PayPal order and publishes its approval URL. A later capture call confirms
 * that order. When the backend reports COMPLETED, the capture call activates the plan and updates
 * the current tier. Both network calls run in viewModelScope, and each ends in either a success
 * state or Failed after posting a notification. The expected order is startCheckout, then approval
 * outside the app, then captureReturn with the returned token, and reset returns to Idle.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.model.PaypalCaptureRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.PaypalCreateOrderRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.PlanTier
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiErrorMapper
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import fr.torrevo.ia.zenith.horizon.app.data.network.RateLimiter
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de la page de paiement.
 * Gère le code Club, le checkout PayPal et la capture du retour en abonnement.
 */
class PaymentViewModel(
    private val userRepository: UserRepository = UserRepository()
) : ViewModel() {

    /**
     * Only this class writes the screen state, and the UI observes the read-only view below.
     */
    private val _state = MutableStateFlow<PaymentUiState>(PaymentUiState.Idle)
    val state: StateFlow<PaymentUiState> = _state.asStateFlow()

    /**
     * Stays FREE until refreshPlan's fetch completes, or for good when no user is signed in at
     * construction.
     */
    private val _currentPlan = MutableStateFlow(PlanTier.FREE)
    val currentPlan: StateFlow<PlanTier> = _currentPlan.asStateFlow()

    init {
        refreshPlan()
    }

    /** Relit le plan courant de l'utilisateur (Free/Plus/Pro). */
    private fun refreshPlan() {
        // Without a signed-in user the fetch is skipped and the tier keeps its default.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        viewModelScope.launch { _currentPlan.value = userRepository.getPlan(uid) }
    }

    /** L'utilisateur soumet un code Mia AI Club. */
    fun submitClubCode(code: String) {
        // Blank or whitespace-only codes leave the state unchanged.
        if (code.isBlank()) return
        _state.value = PaymentUiState.ClubCodeReceived
    }

    /**
     * Crée la commande PayPal sur le backend et expose l'URL d'approbation.
     * @param plan "plus" ou "pro"
     */
    fun startCheckout(plan: String) {
        // The sign-in check runs first, so a signed-out user gets this message without RateLimiter
        // being consulted.
        val user = FirebaseAuth.getInstance().currentUser ?: run {
            _state.value = PaymentUiState.Failed("Connecte-toi avant de t'abonner.")
            return
        }
        // When RateLimiter refuses, the call fails at once without entering Loading or touching
        // the network.
        if (!RateLimiter.tryAcquire()) {
            _state.value = PaymentUiState.Failed("Doucement, tu vas trop vite ! 🐇 Réessaie dans un instant.")
            return
        }
        // Loading is set synchronously before the coroutine starts, so the UI shows the pending
        // request immediately.
        _state.value = PaymentUiState.Loading
        viewModelScope.launch {
            try {
                val api = NetworkModule.api
                val response = api.createPaypalOrder(
                    "https://payments.example/.netlify/functions/paypal-create-order",
                    PaypalCreateOrderRequest(plan, user.uid, user.email ?: "")
                )
                // Both an HTTP success and a non-null approveUrl are needed, so a 2xx response
                // with no body or no URL takes the error branch.
                val url = response.body()?.approveUrl
                if (response.isSuccessful && url != null) {
                    _state.value = PaymentUiState.ReadyForCheckout(url)
                } else {
                    // Only the first component of the mapper's result is used, as the notification
                    // title, while the UI state gets a fixed message.
                    val (title) = ApiErrorMapper.map(response.code())
                    NotificationCenter.error(title, "Impossible de lancer le paiement XPay 💳")
                    _state.value = PaymentUiState.Failed("Impossible de lancer le paiement 💳")
                }
            } catch (e: Exception) {
                // Any thrown exception, such as a network or parsing failure, lands here with a
                // connection message instead of a mapped HTTP error.
                NotificationCenter.error("Connexion à XPay impossible 📡", "Vérifie ta connexion et réessaie.")
                _state.value = PaymentUiState.Failed("Connexion à XPay impossible 📡")
            }
        }
    }

    /**
     * À appeler quand PayPal renvoie à l'app avec le token de la commande.
     * Capture le paiement et active l'abonnement en cas de succès.
     */
    fun captureReturn(token: String, payerId: String?, plan: String) {
        // uid may be null, in which case the capture is still sent with a null uid but plan
        // activation below is skipped.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        _state.value = PaymentUiState.Confirming
        viewModelScope.launch {
            try {
                val api = NetworkModule.api
                val response = api.capturePaypalOrder(
                    "https://payments.example/.netlify/functions/paypal-capture-order",
                    PaypalCaptureRequest(token, payerId, plan, uid)
                )
                val status = response.body()?.status
                // Any status other than exactly "COMPLETED", for example "PENDING", counts as
                // refused. Inside this branch the tier is matched case-insensitively, so "Pro"
                // gives PRO and any other string, including "plus", gives PLUS.
                if (response.isSuccessful && status == "COMPLETED") {
                    // Active l'abonnement pour l'utilisateur connecté.
                    if (uid != null) userRepository.activatePlan(uid, plan)
                    // Actualise immédiatement le plan courant.
                    _currentPlan.value = if (plan.equals("pro", true)) PlanTier.PRO else PlanTier.PLUS
                    NotificationCenter.success("Abonnement activé 🎉", "Bienvenue dans Mia AI $plan")
                    ConfettiCenter.burst()
                    // Success carries the plan string as received, not the resolved tier.
                    _state.value = PaymentUiState.Success(plan)
                } else {
                    NotificationCenter.error("Paiement refusé", "Le paiement n'a pas pu être confirmé.")
                    _state.value = PaymentUiState.Failed("Le paiement n'a pas pu être confirmé 😕")
                }
            } catch (e: Exception) {
                // Exceptions from the capture call or from activatePlan reach this branch and show
                // the same message as a refused payment.
                NotificationCenter.error("Paiement refusé", "Le paiement n'a pas pu être confirmé.")
                _state.value = PaymentUiState.Failed("Le paiement n'a pas pu être confirmé 😕")
            }
        }
    }

    /** Remet l'état à zéro. */
    fun reset() { _state.value = PaymentUiState.Idle }
}
