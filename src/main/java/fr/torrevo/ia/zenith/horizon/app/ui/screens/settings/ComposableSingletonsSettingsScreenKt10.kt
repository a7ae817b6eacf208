package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

internal object ComposableSingletonsSettingsScreenKt10 {
  @JvmField
  var lambda_10: @Composable () -> Unit = @Composable {
    // The icon has no contentDescription, so screen readers skip it.
    Icon(
        imageVector = Icons.Filled.Email,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
