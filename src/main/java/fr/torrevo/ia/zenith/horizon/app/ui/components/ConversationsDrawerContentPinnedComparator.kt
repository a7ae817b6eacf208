package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation

internal class ConversationsDrawerContentPinnedComparator<T> : Comparator<Conversation> {
    /**
     * Comparing b to a reverses Boolean order, where false comes first, so pinned conversations
     * sort first.
     */
    override fun compare(a: Conversation, b: Conversation): Int =
        b.pinned.compareTo(a.pinned)
}
