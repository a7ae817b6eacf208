/*
 * Blocked-account screen: a lock icon, a fixed message, the reason when one is given, and a single
 * button back to login. It keeps no state and calls nothing but onGoToLogin.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger

/** Compte bloqué : affiche la raison (quand elle est connue) et ramène à la connexion. */
@Composable
fun BannedScreen(reason: String?, onGoToLogin: () -> Unit) {
    // The surface fills the screen with the theme background, so nothing behind it shows.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Items sit 12.dp apart, and the group is centred vertically.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative and uses the danger colour; the heading below carries the
            // meaning.
            Icon(Icons.Outlined.Lock, contentDescription = null, tint = MiaDanger, modifier = Modifier.size(48.dp))
            Text("Accès refusé", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
            Text(
                "Ce compte ne peut pas utiliser Mia.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            // A null reason skips the box entirely. Any non-null string, even an empty one, is
            // shown after "Raison : ".
            reason?.let {
                // The same danger colour at 10% alpha gives a light tint behind the red text.
                Surface(shape = RoundedCornerShape(18.dp), color = MiaDanger.copy(alpha = .10f)) {
                    Text("Raison : $it", Modifier.padding(12.dp), color = MiaDanger, textAlign = TextAlign.Center)
                }
            }
            // This is the only action, and it runs onGoToLogin unchanged.
            Button(
                onClick = onGoToLogin,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MiaAccent),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Retour à la connexion") }
        }
    }
}
