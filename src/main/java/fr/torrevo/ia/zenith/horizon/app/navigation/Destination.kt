/*
 * Defines a fixed set of navigation destinations, each pairing a route string with the label and
 * Material icon shown for it.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Enum order follows declaration order, so iterating values() yields Chat, Bibliothèque, Profil,
 * then Réglages.
 */
enum class Destination(val route: String, val label: String, val icon: ImageVector) {
    CHAT("chat", "Chat", Icons.Filled.Chat),
    BIBLIOTHEQUE("bibliotheque", "Bibliothèque", Icons.Filled.LibraryBooks),
    PROFIL("profil", "Profil", Icons.Filled.Person),
    SETTINGS("settings", "Réglages", Icons.Filled.Settings)
}
