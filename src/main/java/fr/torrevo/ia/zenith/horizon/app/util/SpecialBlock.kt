/*
 * Holds a block's type label together with its text content.
 */
package fr.torrevo.ia.zenith.horizon.app.util

data class SpecialBlock(
    val type: String,
    val content: String
)
