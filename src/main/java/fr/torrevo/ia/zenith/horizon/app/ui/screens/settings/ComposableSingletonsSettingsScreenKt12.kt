package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/**
 * Held in an object, so every use shares one lambda instance.
 */
internal object ComposableSingletonsSettingsScreenKt12 {
  @JvmField
  var lambda_12: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.WorkspacePremium,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
