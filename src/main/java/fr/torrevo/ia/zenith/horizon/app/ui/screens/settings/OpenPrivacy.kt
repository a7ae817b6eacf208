/*
 * Forwards the fixed privacy policy address to the injected opener, which does the actual opening.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Ouvre la politique de confidentialité. */
internal class OpenPrivacy(
    private val onOpenUrl: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = onOpenUrl("https://www.maker.example/confidentialite")
}
