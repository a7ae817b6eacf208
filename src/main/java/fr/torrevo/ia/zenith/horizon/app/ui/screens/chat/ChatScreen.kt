/*
 * Chat tab built from ChatViewModel's state: top bar, status banners, lazy message list, error
 * line, pending image chip and composer. Every user action goes back to the view model: send,
 * input, image, image-generation mode and incognito. The screen itself keeps only the list scroll
 * state and a map of replies already typed out. Each change in message count scrolls the list to
 * the end, animated or not depending on the performance settings. Navigation to history, options,
 * Coda and the browser is forwarded to the caller.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.ui.LocalPerformanceSettings
import fr.torrevo.ia.zenith.horizon.app.ui.components.ChatTopBar
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaGradient

/**
 * bottomSpace pads the whole column from below, lifting the composer by that amount.
 */
@Composable
fun ChatScreen(
    viewModel: ChatViewModel,
    onOpenCoda: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenPlus: () -> Unit,
    onOpenBrowser: (String) -> Unit,
    bottomSpace: Dp,
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val perf = LocalPerformanceSettings.current
    // remember(context) builds the repository once per context instead of on every recomposition.
    val prefs = remember(context) { PreferencesRepository(context) }
    // Starts as false, so the parental banner stays hidden until the flow emits.
    val parentalControl by prefs.parentalControlEnabled.collectAsState(initial = false)
    // Replies already on screen when the chat is composed (e.g. back from another tab) are not
    // typed out again.
    val alreadyTyped = remember {
        // Seeded only once, since remember has no key. For example, with messages a and b on
        // screen, both ids map to true, and later replies start absent. The map is passed on to
        // ChatItemContent.
        mutableStateMapOf<String, Boolean>().apply { state.messages.forEach { put(it.id, true) } }
    }
    val listState = rememberLazyListState()

    // Attach an image: its bytes go to the view model as base64 with their type.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Any failure opening or reading the stream gives null, as does a null stream, and
            // then nothing is attached. The whole file is read into memory.
            val bytes = runCatching {
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }.getOrNull()
            if (bytes != null) {
                // NO_WRAP keeps the base64 on one line, and the type falls back to "image/jpeg"
                // when the resolver reports none.
                viewModel.setPendingImage(
                    Base64.encodeToString(bytes, Base64.NO_WRAP),
                    context.contentResolver.getType(uri) ?: "image/jpeg"
                )
            }
        }
    }

    // Keyed on the count, so it reruns when a message is added or removed, but not when the last
    // message's text changes.
    LaunchedEffect(state.messages.size) {
        val last = state.messages.lastIndex
        // With five messages the target index is 4; an empty list gives -1 and no scroll.
        if (last >= 0) {
            if (perf.animationsEnabled) listState.animateScrollToItem(last) else listState.scrollToItem(last)
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(bottom = bottomSpace)) {
        ChatTopBar(
            onOpenMenu = onOpenHistory,
            onOpenOptions = onOpenPlus,
            incognito = state.incognito,
            // In a private conversation the lock only shows its state.
            onToggleIncognito = { if (!state.currentConversationPrivate) viewModel.toggleIncognito() },
            privateConversation = state.currentConversationPrivate,
            privateUnlocked = state.currentConversationUnlocked
        )

        // Banners stack in this order, and several can show at once.
        if (state.serverOverloaded) {
            ChatBanner(MaterialTheme.colorScheme.errorContainer, ChatScreenSlots.serverOverloadBanner)
        }
        if (state.incognito) {
            ChatBanner(MiaAccent.copy(alpha = 0.12f), ChatScreenSlots.incognitoBanner)
        }
        if (parentalControl) {
            ChatBanner(MiaAccent.copy(alpha = 0.12f), ChatScreenSlots.parentalControlBanner)
        }

        val messages = state.messages
        // weight(1f) gives the list all the height that the top bar, banners and composer leave.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys come from keyLookup, and the !! throws if it yields null for an index. Compose
            // also requires keys to be unique within the list.
            val keyLookup = ItemKeyLookup({ item -> MessageIdSelector(item as ChatMessage) }, messages)
            // Keys let Compose keep each item's state attached to its message when the list
            // changes.
            items(
                count = messages.size,
                key = { index -> keyLookup(index)!! },
                contentType = ItemContentTypeLookup(DefaultContentType, messages)
            ) { index ->
                ChatItemContent(messages, onOpenCoda, alreadyTyped, onOpenBrowser, viewModel)(this, index)
            }
        }

        val warning = state.error
        if (warning != null) {
            Text(
                text = warning,
                color = MiaDanger,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 4.dp)
            )
        }

        // Shown while an image waits to be sent; the close button clears both the data and its
        // type by passing nulls.
        if (state.pendingImageBase64 != null) {
            Surface(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Image jointe", style = MaterialTheme.typography.bodySmall)
                    IconButton(
                        onClick = { viewModel.setPendingImage(null, null) },
                        content = ChatScreenSlots.removeImageIcon
                    )
                }
            }
        }

        // Composer
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            shape = RoundedCornerShape(26.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { pickImage.launch("image/*") }, content = ChatScreenSlots.attachImageIcon)
                // The icon and the composer placeholder both follow state.imageGenMode.
                IconButton(onClick = { viewModel.toggleImageGenMode() }) {
                    ImageGenIcon(state.imageGenMode)()
                }
                // The change handler is built from the current overload flag and
                // viewModel::onInputChange. The transparent colours let the surrounding Surface's
                // shape and colour show through.
                TextField(
                    value = state.input,
                    onValueChange = OverloadGuardedInputChange(state.serverOverloaded, viewModel::onInputChange),
                    modifier = Modifier.weight(1f),
                    placeholder = { ImageGenPlaceholder(state.imageGenMode)() },
                    maxLines = 5,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    )
                )
                // All three conditions must hold. "  " is blank, so it cannot be sent, and nothing
                // can be sent while a send runs or the server is overloaded.
                val canSend = state.input.isNotBlank() && !state.isSending && !state.serverOverloaded
                // The gradient stays at full colour while sending and fades to 40% alpha whenever
                // sending is not possible. Clicks are ignored unless canSend is true.
                Box(
                    modifier = Modifier
                        .padding(end = 2.dp)
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                if (canSend || state.isSending) MiaGradient else MiaGradient.map { it.copy(alpha = 0.4f) }
                            )
                        )
                        .clickable(enabled = canSend) { viewModel.sendMessage() },
                    contentAlignment = Alignment.Center
                ) {
                    SendButtonContent(state.isSending)()
                }
            }
        }
    }
}

/**
 * Shared banner frame: a full-width rounded surface in the given tint, with the slot content
 * inside.
 */
@Composable
private fun ChatBanner(color: Color, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 3.dp),
        shape = RoundedCornerShape(12.dp),
        color = color,
        content = content
    )
}
