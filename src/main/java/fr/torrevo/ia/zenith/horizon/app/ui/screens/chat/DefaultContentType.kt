/*
 * Content-type function that returns null for every item, whatever its value.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat


object DefaultContentType : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
