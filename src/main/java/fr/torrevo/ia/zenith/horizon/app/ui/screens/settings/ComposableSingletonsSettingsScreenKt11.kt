package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

internal object ComposableSingletonsSettingsScreenKt11 {
  @JvmField
  var lambda_11: @Composable () -> Unit = @Composable {
    // The tint is always MiaAccent, whatever the caller passes in.
    Icon(
        imageVector = Icons.Filled.Language,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
