package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat


class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // The index must be within items; get throws IndexOutOfBoundsException otherwise.
        return key(items.get(p1))
    }
}
