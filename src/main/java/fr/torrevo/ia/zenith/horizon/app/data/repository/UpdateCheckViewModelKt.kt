@file:JvmName("UpdateCheckViewModelKt")

package fr.torrevo.ia.zenith.horizon.app.data.repository

/**
 * Same address that fetchRemoteVersion requests, visible only in this file.
 */
private const val VERSION_TXT_URL = "https://app-site.example/version/app/application.txt"

const val UPDATE_PAGE_URL = "https://ai.app-site.example/app"
