package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.components.CreditsScreen

internal object ComposableSingletonsSettingsScreenKt14 {
  @JvmField
  var lambda_14: @Composable () -> Unit = @Composable {
    // Called with no arguments, so this slot passes no state in.
    CreditsScreen()
  }
}
