/*
 * One in-app notification entry, with a random UUID id unless one is given, and defaults of INFO
 * and 3500 ms.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import java.util.UUID

data class AppNotification(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val message: String? = null,
    val type: NotificationType = NotificationType.INFO,
    val durationMillis: Long = 3500,
)
