package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.components.CreditsScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeaScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeeClaudeScreen
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

internal object SettingsScreenSlots {
  /**
   * A single shared instance; it is a var, so reassigning it changes the icon for every caller.
   */
  @JvmField
  var personIcon: @Composable () -> Unit = @Composable {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var linkIcon: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.Link,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var emailIcon: @Composable () -> Unit = @Composable {
    // The icon has no contentDescription, so screen readers skip it.
    Icon(
        imageVector = Icons.Filled.Email,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var languageIcon: @Composable () -> Unit = @Composable {
    // The tint is always MiaAccent, whatever the caller passes in.
    Icon(
        imageVector = Icons.Filled.Language,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  /**
   * Held in an object, so every use shares one lambda instance.
   */
  @JvmField
  var premiumIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.WorkspacePremium,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var logoutIcon: @Composable () -> Unit = @Composable {
    // Unlike the other icons, the tint comes from the theme's error color and follows the active
    // scheme.
    Icon(
        imageVector = Icons.Filled.Logout,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error
    )
  }

  @JvmField
  var creditsContent: @Composable () -> Unit = @Composable {
    // Called with no arguments, so this slot passes no state in.
    CreditsScreen()
  }

  @JvmField
  var ideaContent: @Composable () -> Unit = @Composable {
    // Called with no arguments, so this slot passes no state in.
    IdeaScreen()
  }

  @JvmField
  var ideeClaudeContent: @Composable () -> Unit = @Composable {
    // Called with no arguments, so this slot passes no state in.
    IdeeClaudeScreen()
  }

  @JvmField
  var darkModeIcon: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.DarkMode,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var chatIcon: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.Chat,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var filterListIcon: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.FilterList,
        contentDescription = null,
        tint = MiaAccent
    )
  }

  @JvmField
  var securityIcon: @Composable () -> Unit = @Composable {
    // Decorative icon with a fixed MiaAccent tint and no accessibility label.
    Icon(
        imageVector = Icons.Filled.Security,
        contentDescription = null,
        tint = MiaAccent
    )
  }
}
