package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

internal object ComposableSingletonsSettingsScreenKt20 {
  @JvmField
  var lambda_20: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.Security,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
