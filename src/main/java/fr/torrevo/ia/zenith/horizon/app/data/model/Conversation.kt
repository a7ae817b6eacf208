/*
 * Describes one conversation: its title, last message, update time, pin and privacy flags, plus
 * two optional hashes.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

/**
 * When updatedAt is not passed, it takes the current epoch milliseconds at construction.
 */
data class Conversation(
    val id: String = "",
    val title: String = "Nouvelle conversation",
    val lastMessage: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val pinned: Boolean = false,
    val isPrivate: Boolean = false,
    val passwordHash: String? = null,
    val deviceUnlockHash: String? = null
)
