/*
 * Turns an index into a key by applying key to the item there.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat


class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return key(items.get(p1))
    }
}
