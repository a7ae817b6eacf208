package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

/** Gestionnaire d'ouverture d'URL par défaut, sans effet. */
internal object DefaultOpenUrl : (String) -> Unit { override fun invoke(url: String) {} }
