/*
 * Passes the received switch value straight to the preferences view model's sort setting.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Bascule du tri des conversations. */
internal class SortConversationsToggle(
    private val prefsViewModel: SettingsPrefsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { prefsViewModel.setSortConversations(enabled) }
}
