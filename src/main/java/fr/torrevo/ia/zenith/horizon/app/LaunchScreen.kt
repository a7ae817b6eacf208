/*
 * Shows the app logo centred above a spinning progress indicator on the theme background, and
 * hands navigation to the caller right away. The effect is keyed on Unit, so onNavigate fires on
 * the first composition only and recompositions of this screen do not navigate again. How long the
 * logo stays visible depends only on what the callback does.
 */
package fr.torrevo.ia.zenith.horizon.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/** Écran de démarrage : logo et chargement, puis la route choisie par onNavigate. */
@Composable
fun LaunchScreen(onNavigate: () -> Unit) {
    // Runs once when the screen enters composition; the caller decides where to go.
    LaunchedEffect(Unit) { onNavigate() }

    // Surface fills the whole screen with the background colour from MaterialTheme, so the launch
    // view follows the current light or dark scheme.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Size comes before clip, so the 28 dp rounded corners are cut from the final 96 dp
            // bounds.
            Image(
                painter = painterResource(R.drawable.ic_mia_logo),
                contentDescription = "Logo",
                modifier = Modifier.size(96.dp).clip(RoundedCornerShape(28.dp))
            )
            Spacer(Modifier.height(24.dp))
            // This indicator is indeterminate and tinted with the accent colour; it keeps spinning
            // until the caller navigates away from this screen.
            CircularProgressIndicator(color = MiaAccent)
        }
    }
}
