/*
 * One scrolling form offers four ways in: e-mail and password (sign in or sign up), an e-mail
 * link, Google and Microsoft. Each action hands the same onLoginResult to AuthViewModel. The
 * fields and the loading, error, mode and link-sent flags all come from the view model's state;
 * only the pasted link is kept here. While isLoading is true, every action button except the mode
 * switch is disabled.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaSuccess

/**
 * onLoginResult receives the flag the view model reports (first sign-in or sign-up), which the
 * caller uses to pick the next route.
 */
@Composable
fun LoginScreen(onLoginResult: (Boolean) -> Unit) {
    // The same instance serves the whole owner scope, so typed values survive recomposition.
    val viewModel: AuthViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()
    // Needed only for the Microsoft flow, which casts it to an Activity.
    val context = LocalContext.current
    // The pasted link lives here, not in the view model. remember keeps it across recomposition
    // but not across a configuration change.
    var emailLink by remember { mutableStateOf("") }
    val fieldShape = RoundedCornerShape(20.dp)

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // verticalScroll comes before padding, so the padding scrolls with the content instead of
        // framing the viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title, the main button and the mode switch link all follow state.isSignUp.
            Text(
                if (state.isSignUp) "Créer un compte" else "Connexion",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall
            )
            // The same state.email is trimmed and reused below for the link completion and for
            // Google.
            OutlinedTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                label = { Text("Adresse e-mail") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                shape = fieldShape,
                modifier = Modifier.fillMaxWidth()
            )
            // PasswordVisualTransformation masks the text on screen only; state.password keeps the
            // real characters.
            OutlinedTextField(
                value = state.password,
                onValueChange = viewModel::onPasswordChange,
                label = { Text("Mot de passe") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                shape = fieldShape,
                modifier = Modifier.fillMaxWidth()
            )
            // Shows the error from the last attempt; nothing is drawn when it is null.
            state.error?.let { Text(it, color = MiaDanger, style = MaterialTheme.typography.bodySmall) }
            if (state.isLoading) CircularProgressIndicator(color = MiaAccent, modifier = Modifier.size(28.dp))

            // submit receives onLoginResult and is blocked while a request runs.
            Button(
                onClick = { viewModel.submit(onLoginResult) },
                enabled = !state.isLoading,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MiaAccent),
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (state.isSignUp) "Créer mon compte" else "Se connecter") }
            // Stays enabled while loading, unlike the other actions.
            TextButton(onClick = viewModel::toggleMode) {
                Text(if (state.isSignUp) "Déjà un compte ? Se connecter" else "Pas de compte ? En créer un")
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            Text("Connexion par lien e-mail", fontWeight = FontWeight.Medium)
            // onSent is a no-op; the screen reacts instead when state.emailLinkSent turns true.
            OutlinedButton(
                onClick = { viewModel.sendPasswordlessEmail(onSent = {}) },
                enabled = !state.isLoading,
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Recevoir un lien de connexion") }
            // The paste field and its button exist only after the view model reports the link as
            // sent.
            if (state.emailLinkSent) {
                Text("Lien envoyé ! Colle-le ci-dessous.", color = MiaSuccess, style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(
                    value = emailLink,
                    onValueChange = { emailLink = it },
                    label = { Text("Lien reçu par e-mail") },
                    singleLine = true,
                    shape = fieldShape,
                    modifier = Modifier.fillMaxWidth()
                )
                // Needs a non-blank pasted link. Both the address and the link are trimmed before
                // completeEmailLink.
                OutlinedButton(
                    onClick = { viewModel.completeEmailLink(state.email.trim(), emailLink.trim(), onLoginResult) },
                    enabled = !state.isLoading && emailLink.isNotBlank(),
                    shape = RoundedCornerShape(18.dp),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Valider le lien") }
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // The Google sign-in takes the account's id token; here the address typed above stands
            // for the chosen Google account.
            OutlinedButton(
                onClick = { viewModel.submitGoogle(state.email.trim(), onLoginResult) },
                enabled = !state.isLoading,
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Continuer avec Google") }
            // The cast needs LocalContext to be the Activity itself; a wrapping context would
            // throw ClassCastException.
            OutlinedButton(
                onClick = { viewModel.submitMicrosoft(context as Activity, onLoginResult) },
                enabled = !state.isLoading,
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Continuer avec Microsoft") }
        }
    }
}
