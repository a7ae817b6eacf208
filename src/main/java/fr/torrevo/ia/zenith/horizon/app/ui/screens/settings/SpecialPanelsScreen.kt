/*
 * Shows which special panels the signed-in user may access. It reads the current Firebase user id
 * and asks the repository for three role flags once per id. The flags are kept in Compose state,
 * so the column below recomposes as each one arrives. Until the checks finish, or when no user is
 * signed in, every flag stays false and the no-access message is shown.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.firebase.auth.FirebaseAuth

import fr.torrevo.ia.zenith.horizon.app.data.repository.AdminAccessRepository

@Composable
fun SpecialPanelsScreen(
    onBack: () -> Unit
) {
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    // remember keeps one repository across recompositions instead of creating a new one each time.
    val repository = remember { AdminAccessRepository() }

    var isAdmin by remember { mutableStateOf(false) }
    var isFriend by remember { mutableStateOf(false) }
    var isCrush by remember { mutableStateOf(false) }

    // Keyed on uid, so the checks rerun only when the id changes; the three calls run one after
    // another, and each result reaches the UI as soon as it is assigned.
    LaunchedEffect(uid) {
        // With no signed-in user, every flag keeps its false default.
        if (uid == null) return@LaunchedEffect
        isAdmin = repository.isAdmin(uid)
        isFriend = repository.isFriend(uid)
        isCrush = repository.isCrush(uid)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
            .padding(22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TextButton(onClick = onBack) {
            Text("RETOUR", fontWeight = FontWeight.Black)
        }

        Text("Panels Mia AI", style = MaterialTheme.typography.headlineSmall)

        Spacer(Modifier.height(16.dp))

        if (isAdmin) {
            Text("Panel Admin — autorisé")
        }

        if (isFriend) {
            Text("Panel Amis — autorisé")
        }

        if (isCrush) {
            Text("Panel spécial — autorisé")
        }

        // Shown only when none of the three flags is true, which also covers the time while the
        // checks are still pending.
        if (!isAdmin && !isFriend && !isCrush) {
            Text("Aucun accès spécial pour ce compte.")
        }
    }
}
