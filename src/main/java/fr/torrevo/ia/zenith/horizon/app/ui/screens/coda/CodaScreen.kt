/*
 * Shows the code blocks from the chat view model's latest list in a dark code canvas: a hint when
 * the list is empty, filter chips to switch blocks when there are several, and the canvas for the
 * chosen block. The canvas reveals the block's text a few characters at a time from a coroutine.
 * Once the reveal ends, languages that CodaLangConfig marks as renderable get a Code/Aperçu toggle
 * that loads the code as HTML in a WebView. Its header holds the language badge with copy and
 * share actions, and its footer shows line and character counts. Selection, preview and reveal
 * state reset whenever the list or the block id changes.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Css
import androidx.compose.material.icons.filled.DataObject
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Html
import androidx.compose.material.icons.filled.Javascript
import androidx.compose.material.icons.filled.Php
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock
import fr.torrevo.ia.zenith.horizon.app.ui.screens.chat.ChatViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2
import kotlinx.coroutines.delay

// ── Couleurs canvas ───────────────────────────────────────────────────────────

private val CanvasBg      = Color(0xFF1A1B26)
/**
 * Text colour shared by the code text, the header icons, the status bar and unselected toggle
 * tabs.
 */
internal val CanvasFg      = Color(0xFFABB2BF)
/**
 * Dimmed colour for the gutter numbers, so they read as secondary to the code beside them.
 */
private val CanvasLineNum = Color(0xFF4B5163)

// ── Écran Coda ────────────────────────────────────────────────────────────────

@Composable
fun CodaScreen(viewModel: ChatViewModel) {
    // Collected as Compose state, so each new list emitted by the view model recomposes the whole
    // screen.
    val blocks by viewModel.lastCodeBlocks.collectAsState()

    // Only the top safe-drawing inset is applied, so the header clears the status bar while the
    // bottom edge is left to the container.
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Terminal, null, tint = MiaAccent2)
            Spacer(Modifier.width(8.dp))
            Text("Coda", style = MaterialTheme.typography.titleLarge)
        }

        // An empty list shows only the centred hint, so the branch below can assume at least one
        // block.
        if (blocks.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Aucun code pour l'instant. Demande à Mia de générer du code depuis le chat.",
                    modifier = Modifier.padding(32.dp),
                    color = MaterialTheme.colorScheme.onSurface.copy(0.5f),
                    textAlign = TextAlign.Center
                )
            }
        } else {
            // Keyed on the list, so a new emission from the view model resets the selection to the
            // first block instead of keeping an index from the old list.
            var selectedIndex by remember(blocks) { mutableIntStateOf(0) }
            // getOrNull guards an index beyond the current list; first() cannot throw here because
            // the list is known to be non-empty.
            val block = blocks.getOrNull(selectedIndex) ?: blocks.first()

            // — Sélecteur de bloc si plusieurs
            if (blocks.size > 1) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip is labelled with the file name CodaLangConfig derives from the
                    // block's language, and clicking it only changes selectedIndex, which
                    // recomposes the canvas with that block.
                    blocks.forEachIndexed { i, b ->
                        val lang = CodaLangConfig.of(b.language)
                        FilterChip(
                            selected = i == selectedIndex,
                            onClick  = { selectedIndex = i },
                            label    = { Text(lang.fileName) }
                        )
                    }
                }
                // This spacer belongs to the selector, so a single block gets no gap above the
                // canvas.
                Spacer(Modifier.height(8.dp))
            }

            // — Canvas
            CodaCanvas(
                block    = block,
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp)
            )
        }
    }
}

// ── CodaCanvas composable ─────────────────────────────────────────────────────

@Composable
private fun CodaCanvas(block: CodeBlock, modifier: Modifier = Modifier) {
    val ctx       = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // lang supplies the badge label, the file name used for export and the extension that picks
    // the icon.
    val lang      = CodaLangConfig.of(block.language)
    // Gates the Aperçu tab and the WebView; a language that isn't renderable only ever shows the
    // text view.
    val canRender = CodaLangConfig.isRenderable(block.language)

    // Keyed on block.id, so switching blocks always returns to the code view.
    var showPreview by remember(block.id) { mutableStateOf(false) }
    var streamIdx   by remember(block.id) { mutableIntStateOf(0) }  // streaming reveal

    // Derived on every recomposition; empty code gives 0 < 0, so streaming is false from the start
    // and the loop below never runs.
    val streaming = streamIdx < block.code.length

    // ── Streaming : révèle le code progressivement ────────────────────────────
    LaunchedEffect(block.id) {
        // Resetting here restarts the reveal from the first character whenever the effect
        // relaunches for a new block id; the previous loop is cancelled by the relaunch.
        streamIdx = 0
        val total = block.code.length
        // Longer code reveals in bigger chunks with shorter pauses: 100 characters take 50 steps
        // of 11 ms, 900 take 225 steps of 4 characters at 6 ms, and 1200 take 300 steps of 4
        // characters at 2 ms.
        val chunkSize = if (total > 800) 4 else 2
        val delayMs   = if (total > 1000) 2L else if (total > 400) 6L else 11L
        while (streamIdx < total) {
            // minOf clamps the last step so streamIdx lands exactly on total; with 5 characters
            // and chunks of 2 it goes 2, 4, 5 and the loop ends.
            streamIdx = minOf(streamIdx + chunkSize, total)
            delay(delayMs)
        }
    }

    // Only the revealed prefix is rendered; the gutter count below is also based on it, so both
    // grow together during streaming.
    val displayed = block.code.take(streamIdx)
    // Counts newlines plus one: "a\nb" gives 2, a trailing newline as in "a\n" also gives 2, and
    // empty text gives 1.
    val lineCount = displayed.count { it == '\n' } + 1

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape   = RoundedCornerShape(20.dp),
        color   = CanvasBg
    ) {
        Column(Modifier.fillMaxSize()) {

            // ── Barre du haut ──────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Badge langage + onglets Code / Aperçu
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = MiaAccent2.copy(alpha = 0.18f)
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = langIcon(lang.extension),
                                contentDescription = null,
                                tint = MiaAccent2,
                                modifier = Modifier.size(14.dp)
                            )
                            Spacer(Modifier.width(5.dp))
                            Text(
                                lang.label,
                                color = MiaAccent2,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // The tabs only appear after the reveal has finished, so the preview can never
                    // load half-written code.
                    if (canRender && !streaming) {
                        Spacer(Modifier.width(8.dp))
                        // Onglets
                        ToggleTab("Code",   !showPreview) { showPreview = false }
                        Spacer(Modifier.width(4.dp))
                        ToggleTab("Aperçu", showPreview)  { showPreview = true  }
                    }
                }

                // Boutons d'action
                Row {
                    // CodaCanvasCopy is called during composition and the function it returns
                    // becomes the click handler.
                    IconButton(
                        onClick = CodaCanvasCopy(clipboard, block),
                        modifier = Modifier.size(30.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ContentCopy,
                            contentDescription = "Copier",
                            tint = CanvasFg,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                    // Shares the full block.code rather than the revealed prefix, so sharing
                    // mid-reveal still exports all of it under lang.fileName.
                    IconButton(
                        onClick = { exportCode(ctx, block.code, lang.fileName) },
                        modifier = Modifier.size(30.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Share,
                            contentDescription = "Partager",
                            tint = CanvasFg,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }

            // ── Corps : code ou aperçu ─────────────────────────────────────────
            if (showPreview && canRender && !streaming) {
                // — Aperçu dans une WebView ---
                AndroidView(
                    factory  = { c ->
                        WebView(c).apply {
                            // JavaScript and DOM storage let the previewed page run its scripts;
                            // overview mode and a wide viewport fit a desktop-width page to the
                            // screen, with pinch zoom but no on-screen zoom buttons.
                            settings.apply {
                                javaScriptEnabled    = true
                                domStorageEnabled    = true
                                loadWithOverviewMode = true
                                useWideViewPort      = true
                                setSupportZoom(true)
                                builtInZoomControls  = true
                                displayZoomControls  = false
                            }
                            // Matches the canvas background so the WebView does not show a
                            // different colour behind the page.
                            setBackgroundColor(CanvasBg.toArgb())
                        }
                    },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    update   = { wv ->
                        wv.loadDataWithBaseURL(null, block.code, "text/html", "UTF-8", null)
                    }
                )
            } else {
                // — Éditeur code avec numéros de ligne ---
                // The row scrolls vertically as one, so the line numbers stay beside their lines.
                Row(
                    modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                ) {
                    // Colonne numéros de ligne
                    Column(
                        modifier = Modifier
                            .background(Color(0xFF16171F))
                            .padding(horizontal = 8.dp, vertical = 12.dp)
                    ) {
                        // One number per counted line; the gutter relies on sharing the code
                        // text's monospace font and bodySmall style so each number stays level
                        // with its line.
                        for (i in 1..lineCount) {
                            Text(
                                text = "$i",
                                color = CanvasLineNum,
                                fontFamily = FontFamily.Monospace,
                                style      = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // Zone de code scrollable
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .horizontalScroll(rememberScrollState())
                            .padding(12.dp)
                    ) {
                        // A block cursor is appended while streaming and dropped once the full
                        // text is shown.
                        Text(
                            text       = if (streaming) "$displayed▍" else displayed,
                            color      = CanvasFg,
                            fontFamily = FontFamily.Monospace,
                            style      = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // ── Barre d'état ───────────────────────────────────────────────────
            Surface(color = MaterialTheme.colorScheme.surfaceVariant) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // While streaming the left label shows progress instead of a line count that
                    // is still changing.
                    Text(
                        if (streaming) "Génération…" else "$lineCount lignes",
                        color = CanvasFg,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Uses the full code length, so this count is final from the first frame of
                    // the reveal.
                    Text(
                        "${block.code.length} caractères",
                        color = CanvasFg,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/**
 * Tab used for the Code and Aperçu switch: the selected tab gets a tinted background and accent
 * text, the other stays transparent with faded text; the caller's lambda decides what a click
 * changes.
 */
@Composable
private fun ToggleTab(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape  = RoundedCornerShape(8.dp),
        color  = if (selected) MiaAccent2.copy(alpha = 0.25f) else Color.Transparent
    ) {
        Text(
            text       = label,
            modifier   = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color      = if (selected) MiaAccent2 else CanvasFg.copy(0.6f),
            style      = MaterialTheme.typography.labelSmall
        )
    }
}

// ── Export (Share intent) ─────────────────────────────────────────────────────

internal fun exportCode(context: Context, code: String, filename: String) {
    // A plain-text ACTION_SEND carrying the code as the extra text and the file name as the title;
    // no file is written.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, code)
        putExtra(Intent.EXTRA_TITLE, filename)
    }
    // Wrapped in a chooser so the user picks the target app each time, with the file name in the
    // chooser title.
    context.startActivity(Intent.createChooser(intent, "Exporter $filename"))
}

// ── Icône du langage (clé = extension du fichier, voir CodaLangConfig.Lang.extension) ──

private fun langIcon(extension: String): ImageVector = when (extension) {
    "html", "xml"                   -> Icons.Filled.Html
    "js", "jsx", "ts", "tsx"        -> Icons.Filled.Javascript
    "css", "scss"                   -> Icons.Filled.Css
    "php"                           -> Icons.Filled.Php
    "json", "yaml"                  -> Icons.Filled.DataObject
    "sql"                           -> Icons.Filled.Storage
    "sh"                            -> Icons.Filled.Terminal
    "md", "txt"                     -> Icons.Filled.Description
    else                            -> Icons.Filled.Code
}
