package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/**
 * A single shared instance; it is a var, so reassigning it changes the icon for every caller.
 */
internal object ComposableSingletonsSettingsScreenKt1 {
  @JvmField
  var lambda_1: @Composable () -> Unit = @Composable {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
