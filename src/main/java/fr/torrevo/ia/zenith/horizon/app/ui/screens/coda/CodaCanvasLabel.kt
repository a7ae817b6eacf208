/*
 * Renders a language's display label as small text in the accent color, as a composable slot
 * object.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2

class CodaCanvasLabel(private val lang: CodaLangConfig.Lang) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A Lang from CodaLangConfig.of shows the raw tag for an unknown language, or "Code" for a
        // null or blank tag.
        Text(
            lang.label,
            Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = MiaAccent2,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
