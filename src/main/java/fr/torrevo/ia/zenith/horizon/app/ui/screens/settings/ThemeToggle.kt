package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel

/** Bascule du thème ; la valeur reçue est ignorée. */
internal class ThemeToggle(private val themeViewModel: ThemeViewModel) : (Boolean) -> Unit {
    /**
     * The Boolean argument is discarded; toggle() flips whatever the view model currently holds.
     */
    override fun invoke(enabled: Boolean) = themeViewModel.toggle()
}
