/*
 * Copies a code block's raw text to the clipboard when invoked as a no-argument callback, then
 * shows an info notification confirming the copy.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter

class CodaCanvasCopy(private val clipboard: ClipboardManager, private val block: CodeBlock) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(block.code))
        NotificationCenter.info("Copié !", "Le code est dans le presse-papiers.")
    }
}
