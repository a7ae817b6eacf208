/*
 * The five notification kinds that NotificationCenter maps to icons and colours.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

enum class NotificationType { SUCCESS, ERROR, INFO, WARNING, MAGIC }
