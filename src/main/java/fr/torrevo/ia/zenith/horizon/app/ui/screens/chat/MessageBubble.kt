/*
 * Draws one chat message from a ChatMessage, choosing the user or the assistant layout by role.
 * User messages are right-aligned gradient bubbles holding an optional attached image and
 * selectable text. Assistant messages stack optional sections in a fixed order: reasoning block,
 * web-search badge, loading row, text, image, code-block summary, and copy and read-aloud buttons,
 * each shown only when its fields call for it. The shared alreadyTyped map and
 * LocalPerformanceSettings decide whether the text is typed out or shown at once. onTypingDone
 * reports the end of typing, and onOpenUrl and onPickQuestion pass clicks back to the caller.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.Role
import fr.torrevo.ia.zenith.horizon.app.ui.LocalPerformanceSettings
import fr.torrevo.ia.zenith.horizon.app.ui.components.SelectableWithAskMia
import fr.torrevo.ia.zenith.horizon.app.ui.components.TypewriterText
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2
import fr.torrevo.ia.zenith.horizon.app.util.MiaVoice

/** Couleur du texte des bulles (les erreurs prennent la couleur d'erreur du thème). */
@Composable
fun messageTextColor(): Color = MaterialTheme.colorScheme.onSurface

@Composable
fun MessageBubble(
    message: ChatMessage,
    onOpenCoda: () -> Unit,
    onPickQuestion: (String) -> Unit,
    alreadyTyped: SnapshotStateMap<String, Boolean>,
    onTypingDone: () -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // Only Role.USER takes the user layout; every other role goes to AssistantBubble, which alone
    // gets the Coda, typing and typed-state parameters.
    if (message.role == Role.USER) {
        UserBubble(message, onPickQuestion, onOpenUrl)
    } else {
        AssistantBubble(message, onOpenCoda, onPickQuestion, alreadyTyped, onTypingDone, onOpenUrl)
    }
}

@Composable
private fun UserBubble(
    message: ChatMessage,
    onPickQuestion: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // widthIn is applied before the start padding, so the 40 dp gap is inside the 300 dp cap and
    // the content gets at most 260 dp. The Surface is transparent, so the gradient on the Column
    // is what shows, clipped to the rounded shape with its tighter bottom-end corner.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Surface(
            modifier = Modifier.widthIn(max = 300.dp).padding(start = 40.dp),
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomStart = 20.dp, bottomEnd = 6.dp),
            color = Color.Transparent
        ) {
            Column(
                modifier = Modifier
                    .background(Brush.linearGradient(listOf(MiaAccent.copy(alpha = 0.22f), MiaAccent2.copy(alpha = 0.18f))))
                    .padding(horizontal = 14.dp, vertical = 10.dp)
            ) {
                val imageUrl = message.imageUrl
                if (imageUrl != null) {
                    BubbleImage(imageUrl, "Image jointe", onOpenUrl)
                    // The spacer appears only when text follows, so an image-only message has no
                    // empty gap under the picture.
                    if (message.text.isNotBlank()) Spacer(Modifier.height(8.dp))
                }
                if (message.text.isNotBlank()) {
                    SelectableWithAskMia(onAskMia = onPickQuestion) {
                        // MessageTextContent returns a composable lambda, and the trailing ()
                        // calls it inside the selection wrapper.
                        MessageTextContent(message, onOpenUrl)()
                    }
                }
            }
        }
    }
}

@Composable
private fun AssistantBubble(
    message: ChatMessage,
    onOpenCoda: () -> Unit,
    onPickQuestion: (String) -> Unit,
    alreadyTyped: SnapshotStateMap<String, Boolean>,
    onTypingDone: () -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    val perf = LocalPerformanceSettings.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Keyed on message.id, so the reasoning block starts collapsed again if this bubble is reused
    // for a different message.
    val reflexionExpanded = remember(message.id) { mutableStateOf(false) }
    // The voice is made on the first read-aloud and shut down when the bubble leaves.
    var voice by remember { mutableStateOf<MiaVoice?>(null) }
    // The effect is keyed on voice, so it starts again when the first read-aloud sets the voice.
    // While voice is null it only registers an empty dispose.
    DisposableEffect(voice) {
        val current = voice
        if (current != null) VoiceDisposable(current) else onDispose { }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(end = 24.dp)) {
        val reflexion = message.reflexion
        if (!reflexion.isNullOrBlank()) {
            ReflexionBlock(reflexion, reflexionExpanded, perf.animationsEnabled)
            Spacer(Modifier.height(8.dp))
        }

        // The badge shows for a search in progress or a finished one. Whether it spins follows
        // isLoading, not isSearchingWeb.
        if (message.usedWebSearch || message.isSearchingWeb) {
            WebSearchBadge(searching = message.isLoading, animate = perf.animationsEnabled)
            Spacer(Modifier.height(8.dp))
        }

        if (message.isLoading) {
            // With visual effects on, a band of the accent colour sweeps across the loading row.
            val shimmer: State<Float>? = if (perf.visualEffectsEnabled) {
                rememberInfiniteTransition(label = "loading-shimmer").animateFloat(
                    initialValue = -0.5f,
                    targetValue = 1.5f,
                    animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing)),
                    label = "loading-shimmer-offset"
                )
            } else {
                null
            }
            Row(
                modifier = if (shimmer == null) Modifier else Modifier.drawWithContent {
                    drawContent()
                    // shimmer runs from -0.5 to 1.5 and the band spans a third of the width on
                    // each side of center. With a 300 px row, 0.5 puts the band from 50 to 250.
                    // -0.5 puts it from -250 to -50 and 1.5 from 350 to 550, so the sweep starts
                    // and ends fully off the row. The state is read inside the draw block, so each
                    // frame only redraws the row.
                    val center = size.width * shimmer.value
                    drawRect(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, MiaAccent.copy(alpha = 0.35f), Color.Transparent),
                            startX = center - size.width / 3f,
                            endX = center + size.width / 3f
                        )
                    )
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MiaAccent, strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                Text(
                    text = if (message.isGeneratingImage) "Mia génère ton image…" else "Mia réfléchit…",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)
                )
            }
            // When a partial reply already has text, this spacer separates it from the loading
            // row.
            if (message.text.isNotBlank()) Spacer(Modifier.height(8.dp))
        }

        if (message.text.isNotBlank()) {
            // A live reply is typed out once; after that, and for loaded history, it is shown
            // rendered at once.
            val typing = perf.typewriter && perf.animationsEnabled && message.isAnimated &&
                !message.isLoading && alreadyTyped[message.id] != true
            SelectableWithAskMia(onAskMia = onPickQuestion) {
                if (typing) {
                    TypewriterText(
                        text = message.text,
                        animate = true,
                        color = if (message.isError) MaterialTheme.colorScheme.error else messageTextColor(),
                        onDone = onTypingDone
                    )
                } else {
                    MessageTextContent(message, onOpenUrl)()
                }
            }
        }

        val imageUrl = message.imageUrl
        if (imageUrl != null) {
            Spacer(Modifier.height(8.dp))
            BubbleImage(imageUrl, "Image générée par Mia", onOpenUrl)
        }

        if (message.codeBlocks.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                Row(modifier = Modifier.padding(start = 12.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Code, contentDescription = null, tint = MiaAccent2, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    val count = message.codeBlocks.size
                    // count is at least 1 here because of the isNotEmpty check: 1 gives "1 bloc de
                    // code", 3 gives "3 blocs de code".
                    Text(
                        text = if (count == 1) "1 bloc de code" else "$count blocs de code",
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(Modifier.width(4.dp))
                    // openCodaLabel has a RowScope receiver, which matches the content slot of
                    // TextButton.
                    TextButton(onClick = onOpenCoda, content = ChatScreenSlots.openCodaLabel)
                }
            }
        }

        // Copy and read-aloud are hidden while the reply is loading and when it has no text.
        if (!message.isLoading && message.text.isNotBlank()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = { clipboard.setText(AnnotatedString(message.text)) },
                    modifier = Modifier.size(32.dp),
                    content = ChatScreenSlots.copyIcon
                )
                IconButton(
                    onClick = { (voice ?: MiaVoice(context).also { voice = it }).speak(message.text) },
                    modifier = Modifier.size(32.dp),
                    content = ChatScreenSlots.readAloudIcon
                )
            }
        }
    }
}

/**
 * The expanded state is passed in rather than owned here, so AssistantBubble's remember keyed on
 * message.id decides when it resets. The whole block toggles on click, and the arrow turns 180°
 * when expanded. When animate is false, opening and closing happen without transitions.
 */
@Composable
private fun ReflexionBlock(text: String, expanded: MutableState<Boolean>, animate: Boolean) {
    Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = ReflexionToggle(expanded))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Psychology, contentDescription = null, tint = MiaAccent2, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Réflexion de Mia", style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                Box(modifier = Modifier.rotate(if (expanded.value) 180f else 0f)) {
                    ChatScreenSlots.expandIcon()
                }
            }
            AnimatedVisibility(
                visible = expanded.value,
                enter = if (animate) fadeIn() + expandVertically() else EnterTransition.None,
                exit = if (animate) fadeOut() + shrinkVertically() else ExitTransition.None
            ) {
                // ReflexionTextLambda(text) yields a lambda that is called with the
                // AnimatedVisibility scope as this.
                ReflexionTextLambda(text)(this)
            }
        }
    }
}

@Composable
private fun WebSearchBadge(searching: Boolean, animate: Boolean) {
    // The globe turns while the reply is still coming.
    val rotation: State<Float> = if (searching && animate) {
        rememberInfiniteTransition(label = "web-badge").animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing)),
            label = "web-badge-rotation"
        )
    } else {
        // When not spinning, a fixed 0° state keeps the rotation a State, so the same layer setup
        // below works in both cases.
        remember { mutableFloatStateOf(0f) }
    }
    Surface(shape = RoundedCornerShape(12.dp), color = MiaAccent2.copy(alpha = 0.14f)) {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.Public,
                contentDescription = null,
                tint = MiaAccent2,
                modifier = Modifier.size(14.dp).graphicsLayer(WebSearchBadgeGraphicsLayer(rotation))
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = if (searching) "Recherche sur le web…" else "Recherche web",
                style = MaterialTheme.typography.labelSmall,
                color = MiaAccent2
            )
        }
    }
}

/** Image d'une bulle : data URI base64 décodée, ou lien pour une adresse http(s). */
@Composable
private fun BubbleImage(url: String, description: String, onOpenUrl: (String) -> Unit) {
    // A URL starting with "http", so http and https alike, is not decoded; it becomes a button
    // that hands the URL to onOpenUrl.
    if (url.startsWith("http")) {
        TextButton(onClick = { onOpenUrl(url) }) { Text("Voir l'image", color = MiaAccent2) }
    } else {
        // Decoding is remembered per url, so it runs once and not on every recomposition. With
        // "data:image/png;base64,<payload>" only the payload is decoded; without "base64," the
        // whole string is. Bad base64 throws and becomes null through runCatching, and bytes that
        // are not an image give a null bitmap. Either way nothing is drawn.
        val bitmap = remember(url) {
            runCatching {
                val bytes = Base64.decode(url.substringAfter("base64,"), Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.getOrNull()
        }
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = description,
                modifier = Modifier.widthIn(max = 260.dp).clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.FillWidth
            )
        }
    }
}
