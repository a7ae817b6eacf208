package fr.torrevo.ia.zenith.horizon.app.navigation

// Routes de haut niveau
const val ROUTE_LAUNCH = "launch"
/**
 * These route strings are all distinct and differ from every Destination route.
 */
const val ROUTE_AGE_GATE = "age_gate"
const val ROUTE_PAYMENT = "payment"
const val ROUTE_LOGIN = "login"
const val ROUTE_BANNED = "banned"

// Route conteneur des onglets principaux
const val ROUTE_MAIN = "main"
