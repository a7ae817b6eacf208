/*
 * Turns an index into a content type by applying contentType to the item there.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat


class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items.get(p1))
    }
}
