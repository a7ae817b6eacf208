package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat


class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // Content type per index; an out-of-range index throws just like the key lookup.
        return contentType(items.get(p1))
    }
}
