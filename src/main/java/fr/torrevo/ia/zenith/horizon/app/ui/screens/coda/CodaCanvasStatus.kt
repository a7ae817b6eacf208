package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock

/** Texte de statut de Coda : "Mia écrit le code..." tant que le bloc n'est pas terminé,
 *  sinon le nombre de lignes et de caractères du bloc. */
class CodaCanvasStatus(private val done: Boolean, private val lineCount: Int, private val block: CodeBlock) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The plural starts at two, so 0 or 1 reads "ligne" and 2 reads "lignes". The character
        // count is the UTF-16 length, so "é" counts 1 and most emoji count 2. lineCount comes from
        // the caller.
        Text(
            text = if (done) "$lineCount ligne${if (lineCount > 1) "s" else ""} · ${block.code.length} caractères" else "Mia écrit le code...",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            color = CanvasFg.copy(0.7f),
            style = MaterialTheme.typography.labelSmall
        )
    }
}
