package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Ouvre les conditions d'utilisation du chat. */
internal class OpenChatTerms(
    private val onOpenUrl: (String) -> Unit,
) : () -> Unit {
    /**
     * Fixed address handed to onOpenUrl; the handler decides how it is opened.
     */
    override fun invoke() = onOpenUrl("https://chat.maker.example/conditions/core/2/view")
}
