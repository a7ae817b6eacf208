package fr.torrevo.ia.zenith.horizon.app.ui.screens.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.torrevo.ia.zenith.horizon.app.data.model.PlanTier
import fr.torrevo.ia.zenith.horizon.app.data.model.SubscriptionEntitlements
import fr.torrevo.ia.zenith.horizon.app.ui.screens.settings.SettingsCard
import fr.torrevo.ia.zenith.horizon.app.ui.screens.settings.SettingsDivider
import fr.torrevo.ia.zenith.horizon.app.ui.screens.settings.SettingsRow

/** Profil : adresse e-mail, forfait et messages envoyés aujourd'hui. */
@Composable
fun ProfilScreen(bottomSpace: Dp) {
    val viewModel: ProfilViewModel = viewModel()
    LaunchedEffect(viewModel) { viewModel.refresh() }
    val state by viewModel.uiState.collectAsState()
    val planLabel = when (state.plan) {
        PlanTier.FREE -> "Gratuit"
        PlanTier.PLUS -> "Plus"
        PlanTier.PRO -> "Pro"
        PlanTier.CLUB -> "Club"
    }
    // A null daily limit means the plan is unlimited.
    val limit = SubscriptionEntitlements.forPlan(state.plan).dailyMessages
    val used = if (limit != null) "${state.messagesUsedToday} / $limit" else "${state.messagesUsedToday} (illimité)"

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 18.dp, bottom = bottomSpace + 24.dp)
    ) {
        Text("Profil", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(22.dp))
        SettingsCard {
            SettingsRow(icon = { Icon(Icons.Outlined.Email, contentDescription = null, modifier = Modifier.size(22.dp)) }, title = "E-mail", subtitle = state.email.ifBlank { "Non connecté" })
            SettingsDivider()
            SettingsRow(icon = { Icon(Icons.Outlined.WorkspacePremium, contentDescription = null, modifier = Modifier.size(22.dp)) }, title = "Forfait", subtitle = planLabel)
            SettingsDivider()
            SettingsRow(icon = { Icon(Icons.Outlined.ChatBubbleOutline, contentDescription = null, modifier = Modifier.size(22.dp)) }, title = "Messages aujourd'hui", subtitle = used)
        }
    }
}

