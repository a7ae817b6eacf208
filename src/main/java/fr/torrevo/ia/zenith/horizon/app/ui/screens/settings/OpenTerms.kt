/*
 * Forwards the fixed terms of use address to the injected opener, which performs the opening.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Ouvre les Conditions Générales d'Utilisation. */
internal class OpenTerms(
    private val onOpenUrl: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = onOpenUrl("https://ai.maker.example/conditions")
}
