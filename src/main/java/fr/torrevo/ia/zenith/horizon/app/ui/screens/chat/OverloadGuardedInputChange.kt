package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

// Drops input edits while the server is overloaded.
class OverloadGuardedInputChange(
    private val serverOverloaded: Boolean,
    private val onValueChange: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Edits made while the server is overloaded are dropped, not buffered for later delivery.
        if (!serverOverloaded) onValueChange(p1)
    }
}
