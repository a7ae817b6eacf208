package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Bascule du contrôle parental ; la valeur reçue est ignorée. */
internal class ParentalControlToggle(
    private val prefsViewModel: SettingsPrefsViewModel,
) : (Boolean) -> Unit {
    /**
     * enabled is discarded; the outcome depends only on toggleParentalControl, not the switch.
     */
    override fun invoke(enabled: Boolean) { prefsViewModel.toggleParentalControl() }
}
