package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeeClaudeScreen

internal object ComposableSingletonsSettingsScreenKt16 {
  @JvmField
  var lambda_16: @Composable () -> Unit = @Composable {
    // Called with no arguments, so this slot passes no state in.
    IdeeClaudeScreen()
  }
}
