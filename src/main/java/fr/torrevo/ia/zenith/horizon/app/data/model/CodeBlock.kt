/*
 * Holds one code snippet with its language and an optional filename.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

import java.util.UUID

/**
 * Leaving out id gives each block a new random UUID string.
 */
data class CodeBlock(
    val id:       String  = UUID.randomUUID().toString(),
    val language: String,
    val code:     String,
    val filename: String? = null
)
