/*
 * Holds the chat screen's state in a single StateFlow of ChatUiState and handles the screen's
 * actions: typing, attaching an image, toggling modes, opening and unlocking private
 * conversations, and sending chat or image-generation requests. A send first passes local gates:
 * the overload cooldown, empty input, easter eggs, the phone-number and parental filters, and the
 * daily quota. It then reaches proceedSendMessage or sendImageGenRequest, which append the user
 * message plus a loading assistant placeholder. Network results rewrite that placeholder through
 * updateLastMessage, which targets the last assistant message. Outside incognito and with a
 * signed-in user, messages are saved through ChatRepository using the StoredMessage mappers above.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import android.app.Application
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.PlanTier
import fr.torrevo.ia.zenith.horizon.app.data.model.Role
import fr.torrevo.ia.zenith.horizon.app.data.model.StoredMessage
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiResult
import fr.torrevo.ia.zenith.horizon.app.data.repository.ChatRepository
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.easter.EasterEggs
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NativeNotificationScheduler
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import fr.torrevo.ia.zenith.horizon.app.util.MessageParser
import fr.torrevo.ia.zenith.horizon.app.util.ParentalFilter
import fr.torrevo.ia.zenith.horizon.app.util.PasswordHasher
import fr.torrevo.ia.zenith.horizon.app.util.SensitiveInfoFilter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Conversion ChatMessage ↔ StoredMessage (format de persistance)

/** Convertit un [ChatMessage] en [StoredMessage] pour la persistance. */
private fun ChatMessage.toStoredMessage() = StoredMessage(
    id = id,
    role = if (role == Role.USER) "user" else "assistant",
    text = text,
    reflexion = reflexion,
    emailBlocks = emailBlocks,
    imageUrl = imageUrl,
    usedWebSearch  = usedWebSearch,
    timestamp = timestamp
)

/** Reconstitue un [ChatMessage] à partir d'un [StoredMessage]. */
private fun StoredMessage.toChatMessage() = ChatMessage(
    id = id,
    role = if (role == "user") Role.USER else Role.ASSISTANT,
    text = text,
    reflexion = reflexion,
    emailBlocks = emailBlocks,
    imageUrl = imageUrl,
    isLoading = false,
    usedWebSearch = usedWebSearch,
    timestamp = timestamp
)

// Durée de cooldown après une surcharge serveur.
private const val SERVER_OVERLOAD_COOLDOWN_MS = 10_000L

/**
 * Extends AndroidViewModel because it needs the Application to read the device's ANDROID_ID and to
 * show native notifications. Its repositories are constructed here directly.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ChatRepository()
    private val userRepository = UserRepository()
    private val prefsRepository = PreferencesRepository(application)

    /**
     * All mutations go through update { copy(...) }, so coroutines that finish concurrently each
     * apply their change to the latest state instead of overwriting one another.
     */
    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    /**
     * Kept outside ChatUiState. It is set when a conversation loads and after each parsed reply,
     * and it is emptied by newConversation.
     */
    private val _lastCodeBlocks = MutableStateFlow<List<CodeBlock>>(emptyList())
    val lastCodeBlocks: StateFlow<List<CodeBlock>> = _lastCodeBlocks.asStateFlow()

    /**
     * A null uid means no signed-in user. Callers treat that as a guest: the plan is FREE and
     * nothing is persisted.
     */
    private fun uid() = FirebaseAuth.getInstance().currentUser?.uid

    fun onInputChange(value: String) {
        _uiState.update { it.copy(input = value) }
    }

    // Gestion de l'image jointe
    fun setPendingImage(base64: String?, mime: String?) {
        // Both values are set together, and passing nulls clears the attachment.
        // proceedSendMessage also clears both in its finally block, so an attachment is used for
        // one send only.
        _uiState.update { it.copy(pendingImageBase64 = base64, pendingImageMime = mime) }
    }

    /**
     * While this is true, sendMessage sends the input to image generation and skips the
     * easter-egg, filter and quota checks.
     */
    fun toggleImageGenMode() {
        _uiState.update { it.copy(imageGenMode = !it.imageGenMode) }
    }

    fun toggleCoda() {
        _uiState.update { it.copy(codaEnabled = !it.codaEnabled) }
    }

    /**
     * The flag is read when a send happens. When it is on, nothing is saved, the quota check is
     * skipped, and the backend receives a null uid.
     */
    fun toggleIncognito() {
        _uiState.update { it.copy(incognito = !it.incognito) }
    }

    /**
     * Fetches the conversation and then either loads its messages or, for a locked conversation on
     * another device, stores the data unlockConversation needs and waits.
     */
    fun openConversation(conversationId: String) {
        val u = uid() ?: return
        viewModelScope.launch {
            // Any exception from the repository becomes null, so a failed fetch and a missing
            // conversation give the same error notice.
            val conversation = runCatching { repository.getConversation(u, conversationId) }.getOrNull()
            if (conversation == null) {
                NotificationCenter.error("Conversation", "Impossible de charger cette conversation.")
                return@launch
            }
            // A conversation is locked only if it is private and also has a password hash. A
            // private conversation without a hash opens directly.
            if (conversation.isPrivate && conversation.passwordHash != null) {
                // ANDROID_ID can be null, so an empty string is used instead and deviceHash always
                // receives a string.
                val deviceId = Settings.Secure.getString(
                    getApplication<Application>().contentResolver,
                    Settings.Secure.ANDROID_ID
                ) ?: ""
                val thisDevice = PasswordHasher.deviceHash(deviceId)

                // setConversationPassword stores the hash of the device that set the password.
                // That device therefore reopens the conversation without being asked for it.
                if (conversation.deviceUnlockHash == thisDevice) {
                    // Déverrouillé sur ce même appareil sans saisir le mdp
                    _uiState.update {
                        it.copy(
                            currentConversationPrivate = true,
                            currentConversationUnlocked = true
                        )
                    }
                    loadConversationMessages(conversationId)
                } else {
                    // Demander le mot de passe pour les autres appareils
                    _uiState.update {
                        // The stored hashes are copied into the state so unlockConversation can
                        // check a password without fetching the conversation again. A non-null
                        // pendingUnlockConversationId marks that an unlock is waiting.
                        it.copy(
                            pendingUnlockConversationId = conversationId,
                            pendingUnlockHash = conversation.passwordHash,
                            pendingUnlockDeviceHash = conversation.deviceUnlockHash,
                            currentConversationPrivate = true,
                            currentConversationUnlocked = false
                        )
                    }
                }
            } else {
                // Pas de mdp : ouvrir directement
                _uiState.update {
                    it.copy(
                        currentConversationPrivate = false,
                        currentConversationUnlocked = true
                    )
                }
                loadConversationMessages(conversationId)
            }
        }
    }

    /** Tente de déverrouiller une conversation privée avec le mot de passe donné. */
    fun unlockConversation(password: String): Boolean {
        val state = _uiState.value
        val deviceId = Settings.Secure.getString(
            getApplication<Application>().contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""
        val thisDevice = PasswordHasher.deviceHash(deviceId)

        // The unlock is accepted if the password matches the stored hash, or if this device's hash
        // equals the recorded device hash.
        val correct = PasswordHasher.matches(password, state.pendingUnlockHash) ||
            thisDevice == state.pendingUnlockDeviceHash

        return if (correct) {
            // Precondition: openConversation must have set pendingUnlockConversationId before this
            // point.
            val convId = state.pendingUnlockConversationId!!
            _uiState.update {
                it.copy(
                    pendingUnlockConversationId = null,
                    pendingUnlockHash = null,
                    pendingUnlockDeviceHash = null,
                    currentConversationPrivate = true,
                    currentConversationUnlocked = true
                )
            }
            loadConversationMessages(convId)
            true
        } else false
    }

    /**
     * Only the pending unlock data is cleared. currentConversationPrivate stays true,
     * currentConversationUnlocked stays false, and the messages are left as they are.
     */
    fun cancelUnlock() {
        _uiState.update {
            it.copy(
                pendingUnlockConversationId = null,
                pendingUnlockHash = null,
                pendingUnlockDeviceHash = null
            )
        }
    }

    /**
     * Replaces the visible messages with the stored ones and clears the input. Callers invoke it
     * only after a conversation has been opened or unlocked.
     */
    private fun loadConversationMessages(conversationId: String) {
        val u = uid() ?: return
        viewModelScope.launch {
            val loaded = runCatching { repository.loadMessages(u, conversationId) }
                .getOrElse { error ->
                    NotificationCenter.error(
                        "Firebase",
                        error.message?.takeIf { it.isNotBlank() }
                            ?: "Impossible de charger cette conversation."
                    )
                    // On failure the method still continues with an empty list. conversationId is
                    // set and the message list is emptied, not left showing the previous
                    // conversation.
                    emptyList()
                }
            val plan = userRepository.getPlan(u)
            val visible = if (plan == PlanTier.FREE) {
                // One week in milliseconds is 7 × 24 × 3600 × 1000 = 604,800,000. On the FREE
                // plan, a message sent 8 days ago is hidden from the list, but it stays in
                // storage.
                val weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000
                loaded.filter { it.timestamp >= weekAgo }
            } else {
                loaded
            }
            // The StoredMessage mapper always sets isLoading to false, so reloaded messages never
            // show a spinner.
            val chatMessages = visible.map { it.toChatMessage() }
            _uiState.update { it.copy(conversationId = conversationId, messages = chatMessages, input = "") }
            // Picks the code blocks of the latest loaded message that has any, or an empty list.
            _lastCodeBlocks.value = chatMessages.lastOrNull { it.codeBlocks.isNotEmpty() }?.codeBlocks.orEmpty()
        }
    }

    /** Active le mot de passe de la conversation courante */
    fun setConversationPassword(password: String) {
        val u = uid() ?: return
        val convId = _uiState.value.conversationId
        // An empty conversationId means ensureConversation has not run yet, so there is no stored
        // conversation to lock. A blank password is also ignored.
        if (convId.isEmpty() || password.isBlank()) return

        viewModelScope.launch {
            runCatching {
                val deviceId = Settings.Secure.getString(
                    getApplication<Application>().contentResolver,
                    Settings.Secure.ANDROID_ID
                ) ?: ""
                repository.setPrivate(
                    uid = u,
                    conversationId = convId,
                    passwordHash = PasswordHasher.hash(password),
                    deviceUnlockHash = PasswordHasher.deviceHash(deviceId)
                )
            }.onSuccess {
                NotificationCenter.success("Conversation privée activée 🔒")
            }.onFailure {
                NotificationCenter.error("Conversation", "Impossible d'activer le verrouillage.")
            }
        }
    }

    /**
     * The checks run in a fixed order: overload cooldown, empty or in-flight input, image mode,
     * easter eggs, phone numbers, parental control, then the quota. The first check that applies
     * ends the send.
     */
    fun sendMessage() {
        val currentState = _uiState.value
        // During the cooldown set by a <surcharge> reply, sends are dropped without any notice.
        if (currentState.serverOverloaded) return
        val text = currentState.input.trim()
        // isSending blocks a second send until proceedSendMessage's finally block or the image
        // path resets it.
        if (text.isEmpty() || currentState.isSending) return

        // Vérification spéciale pour la génération d'image
        if (currentState.imageGenMode) {
            // The plan lookup is a suspend call, so it runs in a coroutine. A guest counts as FREE
            // and is refused.
            viewModelScope.launch {
                val u = uid()
                val plan = if (u == null) PlanTier.FREE else userRepository.getPlan(u)
                if (plan == PlanTier.FREE) {
                    NotificationCenter.warning(
                        "Fonctionnalité Premium",
                        "La génération d'images est disponible avec Plus, Pro ou un abonnement Club compatible."
                    )
                    return@launch
                }
                sendImageGenRequest(text)
            }
            // Image mode returns here, so the rest of the checks below never apply to image
            // prompts.
            return
        }

        // Easter-egg replies are built locally. They are never saved or counted, even outside
        // incognito.
        EasterEggs.check(text)?.let { easter ->
            val userMessage = ChatMessage(role = Role.USER, text = text)
            val assistantMessage = ChatMessage(role = Role.ASSISTANT, text = easter.text, isLoading = false)
            _uiState.update {
                it.copy(messages = it.messages + userMessage + assistantMessage, input = "")
            }
            if (easter.confetti) ConfettiCenter.burst()
            return
        }

        // This check runs before parental control and the quota, so a blocked message does not use
        // up a daily send. The warning exchange is still saved unless incognito is on.
        if (SensitiveInfoFilter.containsPhoneNumber(text)) {
            val userMessage = ChatMessage(role = Role.USER, text = text)
            val warning = ChatMessage(
                role = Role.ASSISTANT,
                text = "🚫 Nous ne pouvons pas traiter d'informations personnelles (exemple : numéro de téléphone, adresse, nom/prénom réel). Toute information sensible est interdite.",
                isLoading = false
            )
            _uiState.update {
                it.copy(messages = it.messages + userMessage + warning, input = "")
            }
            // Uses the incognito value captured when sendMessage was called.
            if (!currentState.incognito) persistExchange(userMessage, warning)
            return
        }

        viewModelScope.launch {
            // first() reads the current preference value once instead of collecting the flow.
            val parentalControlEnabled = prefsRepository.parentalControlEnabled.first()
            if (parentalControlEnabled && ParentalFilter.isBlocked(text)) {
                val userMessage = ChatMessage(role = Role.USER, text = text)
                val warning = ChatMessage(
                    role = Role.ASSISTANT,
                    text = "🔒 Cette question est bloquée par le Contrôle Parental. Un adulte peut désactiver cette option dans Réglages.",
                    isLoading = false
                )
                _uiState.update {
                    it.copy(messages = it.messages + userMessage + warning, input = "")
                }
                // Reads incognito again because this runs after a suspension, and the toggle may
                // have changed in the meantime.
                if (!_uiState.value.incognito) persistExchange(userMessage, warning)
                return@launch
            }

            val u = uid()
            // Guests and incognito sends skip the daily quota check entirely.
            if (u == null || currentState.incognito) {
                proceedSendMessage(text, currentState)
                return@launch
            }
            // UserRepository decides the limit. The notice below only reports the refusal.
            val allowed = userRepository.canSendMessage(u)
            if (!allowed) {
                NotificationCenter.warning(
                    "Limite quotidienne atteinte",
                    "Le forfait Gratuit permet 10 messages par jour. Passe à Plus ou Pro pour continuer sans limite."
                )
                return@launch
            }
            // Passes the snapshot taken at click time, so the attachment and sessionId captured
            // then are the ones that get sent.
            proceedSendMessage(text, currentState)
        }
    }

    /**
     * Shows the user message and a loading placeholder at once, then saves the user message, calls
     * the backend and hands the result to handleChatResult.
     */
    private fun proceedSendMessage(text: String, currentState: ChatUiState) {
        val hasImage = currentState.pendingImageBase64 != null
        // The attachment is displayed through a data URL with the generic image type. The real
        // mime type is sent separately to the backend.
        val imageUrl = if (hasImage) "data:image;base64,${currentState.pendingImageBase64}" else null
        
        val userMessage = ChatMessage(
            role = Role.USER, 
            text = text, 
            imageUrl = imageUrl
        )
        // The placeholder is appended last, so updateLastMessage (which finds the last assistant
        // message) rewrites this placeholder when the reply arrives.
        val thinkingMessage = ChatMessage(role = Role.ASSISTANT, text = "", isLoading = true)
        _uiState.update {
            it.copy(messages = it.messages + userMessage + thinkingMessage, input = "", isSending = true, error = null)
        }

        viewModelScope.launch {
            try {
                // Incognito is read live when the coroutine starts. The sessionId and image still
                // come from the earlier snapshot.
                val inc = _uiState.value.incognito
                val user = if (inc) null else uid()
                // Incognito and guest requests are sent with the FREE plan name.
                val plan = if (user == null) PlanTier.FREE else userRepository.getPlan(user)

                // En Incognito ou Guest : aucun enregistrement de l'historique
                var convId = _uiState.value.conversationId
                // ensureConversation receives the current id (empty for a new chat) and the
                // message text, and returns the id that later saves use.
                if (!inc && user != null) {
                    // If this fails, the user only gets a warning and the request still goes out.
                    // convId keeps its previous value, which may be empty.
                    runCatching {
                        convId = repository.ensureConversation(user, convId, text)
                        _uiState.update { it.copy(conversationId = convId) }
                        repository.saveMessage(user, convId, userMessage.toStoredMessage())
                    }.onFailure {
                        NotificationCenter.warning(
                            "Historique indisponible",
                            "Mia peut continuer sans enregistrer cette conversation."
                        )
                    }
                }

                // Envoi au bot avec les infos d'image et de session
                val fallbackResult = repository.sendMessageWithFallback(
                    text = text,
                    uid = user,
                    sessionId = currentState.sessionId,
                    imageBase64 = currentState.pendingImageBase64,
                    imageMimeType = currentState.pendingImageMime,
                    incognito = inc,
                    plan = plan.name.lowercase()
                ) {
                    warnSwitchingModel()
                }
                // Incognito replies are handled with a null uid, so the reply is neither saved nor
                // counted.
                handleChatResult(fallbackResult.result, convId, if (inc) null else user)
                // The success notice appears only when the fallback was used and it succeeded.
                if (fallbackResult.usedFallback && fallbackResult.result is ApiResult.Success) {
                    NotificationCenter.success("Switch terminé", "Mia utilise maintenant Groq Qwen.")
                }
            } catch (e: Exception) {
                // Any exception, including one thrown while handling the result, turns the
                // placeholder into an error message so the spinner never stays on screen.
                updateLastMessage { last ->
                    last.copy(
                        isLoading = false,
                        isGeneratingImage = false,
                        text = "Mia a trébuché sur ce message. Réessaie dans un instant.",
                        isError = true,
                        isAnimated = true
                    )
                }
            } finally {
                // Runs after success, failure or exception. It re-enables sending and drops the
                // attachment.
                _uiState.update { it.copy(isSending = false, pendingImageBase64 = null, pendingImageMime = null) }
            }
        }
    }

    /**
     * Saves a locally produced exchange: the conversation is created if needed, then the user
     * message and the reply are saved in that order, then the conversation is updated with the
     * reply text. The whole block succeeds or fails as one.
     */
    private fun persistExchange(userMsg: ChatMessage, botMsg: ChatMessage) {
        val u = uid() ?: return
        viewModelScope.launch {
            runCatching {
                val convId = repository.ensureConversation(u, _uiState.value.conversationId, userMsg.text)
                _uiState.update { it.copy(conversationId = convId) }
                repository.saveMessage(u, convId, userMsg.toStoredMessage())
                repository.saveMessage(u, convId, botMsg.toStoredMessage())
                repository.touchConversation(u, convId, botMsg.text)
            }.onFailure {
                NotificationCenter.warning(
                    "Historique indisponible",
                    "La réponse reste visible, mais n'a pas pu être enregistrée."
                )
            }
        }
    }

    /**
     * Every non-success case shows a notification and also rewrites the placeholder as an animated
     * error. Success passes the data on with the conversation id and uid.
     */
    private suspend fun handleChatResult(result: ApiResult<ChatResponse>, convId: String, uid: String?) {
        when (result) {
            is ApiResult.Success -> {
                handleChatResponse(result.data, convId, uid)
            }
            is ApiResult.Throttled -> {
                NotificationCenter.warning(
                    title = "Doucement, tu vas trop vite ! 🐇",
                    message = "Souffle deux secondes avant de renvoyer un message."
                )
                updateLastMessage { last ->
                    last.copy(
                        isLoading = false,
                        isGeneratingImage = false,
                        text = "Mia respire une seconde. Réessaie légèrement après.",
                        isError = true,
                        isAnimated = true
                    )
                }
            }
            is ApiResult.HttpError -> {
                NotificationCenter.error(result.title, result.message)
                updateLastMessage { last ->
                    last.copy(
                        isLoading = false,
                        isGeneratingImage = false,
                        text = "Mia hésite encore un peu. Réessaie dans un instant.",
                        isError = true,
                        isAnimated = true
                    )
                }
            }
            is ApiResult.NetworkError -> {
                NotificationCenter.error(
                    "Connexion impossible 📡",
                    "Vérifie ta connexion et réessaie."
                )
                updateLastMessage { last ->
                    last.copy(
                        isLoading = false,
                        isGeneratingImage = false,
                        text = "Connexion impossible. Vérifie ton réseau puis réessaie.",
                        isError = true,
                        isAnimated = true
                    )
                }
            }
        }
    }

    /**
     * Works like proceedSendMessage but calls generateImage instead. The pending attachment is
     * left untouched, and a failure to save the user message is ignored without a warning.
     */
    private fun sendImageGenRequest(prompt: String) {
        val userMessage = ChatMessage(role = Role.USER, text = prompt)
        val thinkingMessage = ChatMessage(
            role = Role.ASSISTANT,
            text = "",
            isLoading = true,
            isGeneratingImage = true
        )
        // isGeneratingImage is set both on the screen state and on the placeholder, and each
        // failure branch below clears the placeholder's copy.
        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + thinkingMessage,
                input = "",
                isSending = true,
                isGeneratingImage = true,
                error = null
            )
        }

        viewModelScope.launch {
            val inc = _uiState.value.incognito
            val user = if (inc) null else uid()
            var convId = _uiState.value.conversationId
            // Only signed-in, non-incognito requests are saved. Guests never reach this path
            // because sendMessage refuses FREE plans.
            if (!inc && user != null) {
                runCatching {
                    convId = repository.ensureConversation(user, convId, prompt)
                    _uiState.update { it.copy(conversationId = convId) }
                    repository.saveMessage(user, convId, userMessage.toStoredMessage())
                }
            }

            // user is null in incognito, so the backend does not receive the account id.
            val result = repository.generateImage(prompt, user)
            when (result) {
                is ApiResult.Success -> {
                    handleGenImageResponse(result.data, convId, user)
                }

                is ApiResult.Throttled -> {
                    NotificationCenter.warning(
                        title = "Doucement, tu vas trop vite ! 🐇",
                        message = "Souffle deux secondes avant de relancer une génération."
                    )
                    updateLastMessage { last ->
                        last.copy(
                            isLoading = false,
                            isGeneratingImage = false,
                            text = "Mia respire une seconde. Réessaie légèrement après.",
                            isError = true,
                            isAnimated = true
                        )
                    }
                }

                is ApiResult.HttpError -> {
                    NotificationCenter.error(result.title, result.message)
                    updateLastMessage { last ->
                        last.copy(
                            isLoading = false,
                            isGeneratingImage = false,
                            text = "Mia hésite encore un peu. Réessaie dans un instant.",
                            isError = true,
                            isAnimated = true
                        )
                    }
                }

                is ApiResult.NetworkError -> {
                    NotificationCenter.error(
                        "Connexion impossible 📡",
                        "La génération d'image a échoué."
                    )
                    updateLastMessage { last ->
                        last.copy(
                            isLoading = false,
                            isGeneratingImage = false,
                            text = "Génération impossible. Vérifie ta connexion puis réessaie.",
                            isError = true,
                            isAnimated = true
                        )
                    }
                }
            }
            // Resets the sending and generating flags after whichever result branch ran.
            _uiState.update { it.copy(isSending = false, isGeneratingImage = false) }
        }
    }

    /**
     * A response counts as failed when it has an error or has no resolved image. When both an
     * error and an image are present, the error wins.
     */
    private suspend fun handleGenImageResponse(data: GenImageResponse, convId: String, uid: String?) {
        val image = data.resolvedImage
        if (data.error != null || image == null) {
            updateLastMessage { last ->
                last.copy(
                    text = data.error ?: "La génération d'image a échoué.",
                    isLoading = false,
                    isGeneratingImage = false,
                    isError = true,
                    isAnimated = true
                )
            }
            return
        }

        NotificationCenter.success("Image générée ✨")
        NativeNotificationScheduler.show(getApplication(), "Mia AI", "Ton image a bien été générée !")
        updateLastMessage { last ->
            last.copy(
                text = data.resolvedCaption ?: data.message.orEmpty(),
                imageUrl = image,
                isLoading = false,
                isGeneratingImage = false,
                isAnimated = true
            )
        }

        if (uid != null && !_uiState.value.incognito) {
            // Reads the assistant message back after the update, so the saved copy includes the
            // image URL and caption. It returns if there is no assistant message.
            val last = _uiState.value.messages.lastOrNull { it.role == Role.ASSISTANT } ?: return
            runCatching {
                repository.saveMessage(uid, convId, last.toStoredMessage())
                // With an empty caption, for example an image returned with no text, the
                // conversation is updated with "🎨 Image".
                repository.touchConversation(uid, convId, last.text.ifEmpty { "🎨 Image" })
            }
        }
    }

    /**
     * The steps run in order: API error, tag rewriting, overload check, parsing, message updates,
     * saving, counting and notification. The error and overload branches return early, so neither
     * saves nor counts anything.
     */
    private suspend fun handleChatResponse(data: ChatResponse, convId: String, uid: String?) {
        // Gestion de l'erreur API personnalisée
        if (data.error != null) {
            updateLastMessage { last ->
                last.copy(
                    text = "Mia a eu un problème: ${data.error}",
                    isLoading = false,
                    isError = true,
                    isAnimated = true
                )
            }
            return
        }

        // Traitement des tags spéciaux de la réponse
        var processedReply = data.text ?: ""
        // Each <Error>…</Error> tag becomes a warning sign followed by its trimmed content.
        // DOT_MATCHES_ALL lets the content span several lines, and the lazy match replaces several
        // tags separately.
        processedReply = processedReply.replace(Regex("<Error>\\s*(.*?)\\s*</Error>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))) { match ->
            val content = match.groupValues[1].trim()
            if (content.length < 15) {
                "⚠️ $content"
            } else {
                "⚠️ $content" 
            }
        }

        // Only empty tags, or tags holding nothing but whitespace, are replaced. A tag with
        // content inside is left unchanged.
        processedReply = processedReply.replace(Regex("<loc>\\s*</loc>", RegexOption.IGNORE_CASE)) { "🌐 *Mia utilise la Localisation Approximative...*" }
        processedReply = processedReply.replace(Regex("<GPS>\\s*</GPS>", RegexOption.IGNORE_CASE)) { "🛰️ *Mia utilise la Localisation Précise...*" }
        processedReply = processedReply.replace(Regex("<Bluetooth>\\s*</Bluetooth>", RegexOption.IGNORE_CASE)) { "📡 *Mia lance une Recherche Bluetooth...*" }
        // The label is the last segment of the package name with its first letter capitalized. For
        // example, <ouverture-app{com.example.notes}> becomes a launch line showing "Notes".
        processedReply = processedReply.replace(Regex("<ouverture-app\\{([^}]+)\\}>", RegexOption.IGNORE_CASE)) { match ->
            val packageName = match.groupValues[1]
            val label = packageName.substringAfterLast(".").replaceFirstChar { it.uppercase() }
            "🚀 *Mia ouvre $label...*"
        }
        
        // A reply containing <surcharge> shows the remaining text, or a default notice if nothing
        // remains, and starts a SERVER_OVERLOAD_COOLDOWN_MS (10,000 ms) block on sending.
        // lastCodeBlocks keeps its previous value in this case.
        if (Regex("<surcharge>", RegexOption.IGNORE_CASE).containsMatchIn(processedReply)) {
             val cleanText = processedReply.replace(Regex("<surcharge>", RegexOption.IGNORE_CASE), "").trim()
             updateLastMessage { last ->
                last.copy(
                    text = if (cleanText.isNotEmpty()) cleanText else "⚠️ **Mia utilise trop de ressources.** Patientez 10s avant de relancer votre demande. ⏳",
                    isLoading = false,
                    isAnimated = true
                )
            }
            // isSending is cleared here as well. proceedSendMessage's finally block clears it
            // again later.
            _uiState.update { it.copy(isSending = false, serverOverloaded = true) }
            // The cooldown runs in viewModelScope, so it ends when the ViewModel is cleared.
            viewModelScope.launch {
                delay(SERVER_OVERLOAD_COOLDOWN_MS)
                _uiState.update { it.copy(serverOverloaded = false) }
            }
            return
        }

        val parsedMessage = MessageParser.parse(processedReply)
        // Reflexion supplied by the backend takes priority over the first "think" block found by
        // the parser.
        val finalReflexion = data.reflexion ?: parsedMessage.blocks
            .firstOrNull { it.type == "think" }
            ?.content
        // parsedMessage.codeBlocks holds (language, content) pairs, which are mapped to CodeBlock.
        val codeBlocks = parsedMessage.codeBlocks.map { (language, content) ->
            CodeBlock(language = language, code = content)
        }
        // This is overwritten on every parsed reply, even with an empty list. It therefore
        // reflects the latest reply, not the latest reply that contained code.
        _lastCodeBlocks.value = codeBlocks
        val hasWeb = parsedMessage.blocks.any { it.type == "web" }

        // Indiquer l'usage du web si présent
        if (hasWeb) {
            // These earlier updates let the web flag and reflexion animation show before the final
            // rewrite. isReflexionAnimating stays true afterwards because the final copy does not
            // change it.
            updateLastMessage { it.copy(usedWebSearch = true) }
        }

        // Animation de la réflexion si présente
        if (!finalReflexion.isNullOrBlank()) {
            updateLastMessage { it.copy(reflexion = finalReflexion, isReflexionAnimating = true, isLoading = false) }
        }

        // The final rewrite replaces the placeholder text with the parsed clean text and its
        // blocks.
        updateLastMessage { last ->
            last.copy(
                text          = parsedMessage.cleanText,
                blocks        = parsedMessage.blocks,
                codeBlocks    = codeBlocks,
                emailBlocks   = parsedMessage.emailBlocks,
                reflexion     = finalReflexion,
                isLoading     = false,
                usedWebSearch = hasWeb,
                isGeneratingCode = false,
                isAnimated    = true
            )
        }

        // Save message to history
        if (uid != null && !_uiState.value.incognito) {
            // Reads the message back so the saved copy matches what is displayed. Saving errors
            // are swallowed without a notice.
            val lastMsg = _uiState.value.messages.lastOrNull { it.role == Role.ASSISTANT }
            if (lastMsg != null) {
                runCatching {
                    repository.saveMessage(uid, convId, lastMsg.toStoredMessage())
                    repository.touchConversation(uid, convId, lastMsg.text)
                }
            }
        }

        // Comptabilise le message réussi
        if (uid != null && !_uiState.value.incognito) {
            // Only signed-in, non-incognito replies that reach this point are counted. Error and
            // overload replies returned earlier.
            runCatching {
                userRepository.recordSuccessfulMessage(uid)
            }
        }
        
        // Notification de succès
        NativeNotificationScheduler.show(getApplication(), "Mia AI", "Mia AI t'a répondu !")
    }

    /**
     * Rewrites the last assistant message, which is not necessarily the last message overall, and
     * does nothing if there is none. Any (ChatMessage) -> ChatMessage can be passed, including the
     * two update objects in this package.
     */
    internal fun updateLastMessage(transform: (ChatMessage) -> ChatMessage) {
        _uiState.update { state ->
            val msgs = state.messages.toMutableList()
            val index = msgs.indexOfLast { it.role == Role.ASSISTANT }
            if (index >= 0) msgs[index] = transform(msgs[index])
            state.copy(messages = msgs)
        }
    }

    /**
     * Replaces the whole state with a fresh ChatUiState. Modes, incognito, the attachment, unlock
     * data, conversationId and the overload flag all return to their defaults.
     */
    fun newConversation() {
        _uiState.value = ChatUiState()
        _lastCodeBlocks.value = emptyList()
    }
}
