package fr.torrevo.ia.zenith.horizon.app.data.model

// --------------------------------------------------------------------------
// Message stocké dans l'historique
// --------------------------------------------------------------------------
data class StoredMessage(
    val id:          String  = "",
    val role:        String  = "user",
    val text:        String  = "",
    val reflexion:   String? = null,
    val emailBlocks: List<String> = emptyList(),
    val imageUrl:    String? = null,
    val usedWebSearch: Boolean = false,
    val timestamp:   Long    = System.currentTimeMillis()
)
