/*
 * Keeps a live list of the signed-in Firebase user's conversations and forwards delete, pin and
 * privacy changes for that user to ChatRepository. The auth listener drives observeUser, which
 * swaps the single repository collection job whenever the user changes. The action methods read
 * the current uid themselves and never edit the list directly.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.data.repository.ChatRepository
import fr.torrevo.ia.zenith.horizon.app.util.PasswordHasher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HistoryViewModel(
    private val repository: ChatRepository = ChatRepository()
) : ViewModel() {

    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    /**
     * At most one collection runs at a time, because observeUser cancels the previous job before
     * starting another.
     */
    private var conversationsJob: Job? = null

    // Restarts the conversation collection whenever the signed-in user changes.
    private val authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
        observeUser(firebaseAuth.currentUser)
    }

    init {
        auth.addAuthStateListener(authListener)
    }

    val conversations: StateFlow<List<Conversation>> = _conversations.asStateFlow()

    private fun observeUser(user: FirebaseUser?) {
        // Cancelling first stops the previous user's emissions from overwriting the new user's
        // list. Clearing means a sign-out leaves an empty list.
        conversationsJob?.cancel()
        conversationsJob = null
        _conversations.value = emptyList()
        // A null user launches nothing, so the list stays empty.
        user?.uid?.let { uid ->
            conversationsJob = viewModelScope.launch {
                repository.conversations(uid).collect { list ->
                    _conversations.value = list
                }
            }
        }
    }

    fun delete(conversationId: String) {
        // When signed out, this quietly does nothing.
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch { repository.deleteConversation(uid, conversationId) }
    }

    fun togglePin(conversation: Conversation) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            // Sends the inverse of the passed snapshot, so pinned true is written as false.
            repository.setPinned(uid, conversation.id, !conversation.pinned)
        }
    }

    fun setPrivate(conversationId: String, password: String) {
        val uid = auth.currentUser?.uid ?: return
        // The password is hashed before it is handed to the repository.
        viewModelScope.launch {
            repository.setPrivate(uid, conversationId, PasswordHasher.hash(password))
        }
    }

    override fun onCleared() {
        conversationsJob?.cancel()
        // FirebaseAuth.getInstance is shared and outlives this ViewModel, so the listener must be
        // removed here.
        auth.removeAuthStateListener(authListener)
        super.onCleared()
    }
}
