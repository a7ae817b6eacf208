/*
 * Click callback that hands the fixed legal notice address to the injected URL opener.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Ouvre les mentions légales. */
internal class OpenLegalNotice(
    private val onOpenUrl: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = onOpenUrl("https://ai.maker.example/mentions-legales")
}
