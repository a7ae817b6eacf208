package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSettingsScreenKt13 {
  @JvmField
  var lambda_13: @Composable () -> Unit = @Composable {
    // Unlike the other icons, the tint comes from the theme's error color and follows the active
    // scheme.
    Icon(
        imageVector = Icons.Filled.Logout,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error
    )
  }
}
