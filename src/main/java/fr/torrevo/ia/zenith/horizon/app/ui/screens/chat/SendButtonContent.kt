/*
 * Draws what sits inside the send button: while isSending is true, an 18 dp white spinner with a 2
 * dp stroke, and otherwise a white upward arrow whose content description means "send".
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class SendButtonContent(
    private val isSending: Boolean
) {
    @Composable
    operator fun invoke() {
        // isSending is fixed when the instance is built, so a change in sending state shows only
        // through a new instance.
        if (isSending) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = Icons.Filled.ArrowUpward,
                contentDescription = "Envoyer",
                tint = Color.White
            )
        }
    }
}
