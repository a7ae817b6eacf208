package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeaScreen

internal object ComposableSingletonsSettingsScreenKt15 {
  @JvmField
  var lambda_15: @Composable () -> Unit = @Composable {
    // Called with no arguments, so this slot passes no state in.
    IdeaScreen()
  }
}
