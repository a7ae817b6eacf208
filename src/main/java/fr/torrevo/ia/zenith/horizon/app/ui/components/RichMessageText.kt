/*
 * Renders chat text with a small Markdown subset and tappable links. The text is first styled line
 * by line into an AnnotatedString. A second pass then scans the rendered characters for URLs,
 * underlining each one and tagging it with a "URL" annotation. A tap looks up its character offset
 * among those annotations and passes the stored address to the caller.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

@Composable
fun RichMessageText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    onUrlClick: (String) -> Unit = {},
) {
    val base = remember(text, color) { parseBasicMarkdown(text, color) }
    // Links are found in the rendered text, after Markdown markers are gone, so annotation ranges
    // line up with the displayed characters. URLs inside headings, which skip inline parsing, are
    // still caught here.
    val source = remember(base, color) { addUrlAnnotations(base, color) }
    val style = MaterialTheme.typography.bodyLarge.copy(color = color)
    // Finds a URL annotation covering the tapped offset. Taps outside links find none and are
    // ignored.
    val onClick: (Int) -> Unit = remember(source, onUrlClick) {
        { offset: Int ->
            source.getStringAnnotations("URL", offset, offset)
                .firstOrNull()?.let { url -> onUrlClick(url.item) }
        }
    }
    ClickableText(text = source, modifier = modifier, style = style, onClick = onClick)
}

private fun parseBasicMarkdown(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    val lines = text.lines()
    lines.forEachIndexed { index, line ->
        val trimmed = line.trimStart()
        when {
            trimmed.startsWith("### ") -> appendStyled(trimmed.removePrefix("### "), SpanStyle(color, 16.sp, FontWeight.Bold))
            trimmed.startsWith("## ") -> appendStyled(trimmed.removePrefix("## "), SpanStyle(color, 18.sp, FontWeight.Bold))
            trimmed.startsWith("# ") -> appendStyled(trimmed.removePrefix("# "), SpanStyle(color, 21.sp, FontWeight.Bold))
            trimmed.startsWith("- ") || trimmed.startsWith("* ") -> {
                append("• ")
                // The two marker characters are replaced by a two-character bullet, and the rest
                // of the line still gets inline styling.
                appendInlineMarkdown(trimmed.drop(2), color)
            }
            else -> appendInlineMarkdown(line, color)
        }
        // Lines are joined with a newline, but none is added after the last line. So "a\nb"
        // renders as two lines, and empty text yields an empty string.
        if (index < lines.lastIndex) append("\n")
    }
}

private fun AnnotatedString.Builder.appendStyled(value: String, style: SpanStyle) {
    pushStyle(style)
    append(value)
    pop()
}

private fun AnnotatedString.Builder.appendInlineMarkdown(value: String, color: Color) {
    var cursor = 0
    INLINE_MARKDOWN_REGEX.findAll(value).forEach { match ->
        append(value.substring(cursor, match.range.first))
        when {
            match.groupValues[2].isNotEmpty() -> appendStyled(match.groupValues[2], SpanStyle(color, fontWeight = FontWeight.Bold))
            match.groupValues[4].isNotEmpty() -> appendStyled(match.groupValues[4], SpanStyle(color, fontStyle = FontStyle.Italic))
            // A link is copied as written, so marker characters inside its address are not read as
            // styling. The URL pass annotates it later.
            match.groupValues[6].isNotEmpty() -> append(match.value)
            else -> appendStyled(match.groupValues[5], SpanStyle(color, fontWeight = FontWeight.Medium))
        }
        // Text between matches is copied unchanged, and the tail after the last match is appended
        // below.
        cursor = match.range.last + 1
    }
    append(value.substring(cursor))
}

private fun addUrlAnnotations(source: AnnotatedString, color: Color): AnnotatedString = buildAnnotatedString {
    append(source)
    URL_REGEX.findAll(source.text).forEach { match ->
        addStringAnnotation(
            tag = "URL",
            annotation = match.value.trimEnd('.', ',', ';', ':', '!', '?'),
            start = match.range.first,
            end = match.range.last + 1,
        )
        addStyle(
            SpanStyle(color = color, textDecoration = TextDecoration.Underline),
            match.range.first,
            match.range.last + 1,
        )
    }
}

// Matches **bold** / __bold__ (group 2), *italic* / _italic_ (group 4), `code` (group 5) and a
// link (group 6), kept as written so underscores or asterisks in its address stay in it. Links are
// matched by the same pattern here and when they are annotated.
private const val URL_PATTERN = """https?://[^\s<>()"]+"""
private val INLINE_MARKDOWN_REGEX = Regex("""(\*\*|__)(.+?)\1|(\*|_)(.+?)\3|`([^`]+)`|($URL_PATTERN)""")
private val URL_REGEX = Regex(URL_PATTERN)
