package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

internal object ComposableSingletonsSettingsScreenKt19 {
  @JvmField
  var lambda_19: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.FilterList,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
