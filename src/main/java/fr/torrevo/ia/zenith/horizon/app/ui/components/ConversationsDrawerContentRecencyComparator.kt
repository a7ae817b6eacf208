/*
 * Wraps another comparator and, only when it returns zero, breaks the tie by updatedAt.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation

internal class ConversationsDrawerContentRecencyComparator<T>(private val comparator: Comparator<Conversation>) : Comparator<Conversation> {
    override fun compare(a: Conversation, b: Conversation): Int {
        val comparison = comparator.compare(a, b)
        // Comparing b to a gives newest first, so with equal pins an updatedAt of 200 sorts ahead
        // of 100.
        return if (comparison == 0) b.updatedAt.compareTo(a.updatedAt) else comparison
    }
}
