/*
 * Bridges Compose text selection to a platform floating ActionMode started on the given view.
 * showMenu stores the selection bounds and the copy and select-all callbacks in fields, then
 * starts the mode or refreshes the running one. The ActionMode.Callback2 reads those same fields
 * to build the menu and to place it. A chosen item runs its callback, and then hide() finishes the
 * mode. The paste and cut callbacks are not kept, so neither action is offered.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect as AndroidRect
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus

/**
 * Barre de sélection de texte : « Copier », « Tout sélectionner » et « Demander à Mia », qui
 * copie la sélection puis la passe à [onAskMia].
 */
class MiaTextToolbar(
    private val view: View,
    private val onAskMia: (String) -> Unit,
) : TextToolbar {

    /**
     * Non-null only while a started mode has not been finished or destroyed; status is derived
     * from it.
     */
    private var actionMode: ActionMode? = null
    /**
     * Bounds from the last showMenu call, reported to the system in onGetContentRect.
     */
    private var rect: Rect = Rect.Zero
    /**
     * Latest callbacks from showMenu; a null callback means that action gets no menu item.
     */
    private var onCopyRequested: (() -> Unit)? = null
    private var onSelectAllRequested: (() -> Unit)? = null

    override val status: TextToolbarStatus
        get() = if (actionMode != null) TextToolbarStatus.Shown else TextToolbarStatus.Hidden

    private val callback = object : ActionMode.Callback2() {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = true

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // invalidate() runs this again, so the menu is cleared first to avoid duplicate items.
            menu.clear()
            // Asking Mia gets its text through the copy action, so it is offered only when copy
            // is.
            if (onCopyRequested != null) {
                menu.add(0, ID_COPY, 0, "Copier")
                menu.add(0, ID_ASK_MIA, 1, "Demander à Mia")
            }
            if (onSelectAllRequested != null) menu.add(0, ID_SELECT_ALL, 2, "Tout sélectionner")
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                ID_COPY -> onCopyRequested?.invoke()
                ID_SELECT_ALL -> onSelectAllRequested?.invoke()
                ID_ASK_MIA -> {
                    // The selection container copies its selected text to the clipboard; it is read
                    // back from there.
                    onCopyRequested?.invoke()
                    val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Only the first clip item is used, coerced to text. An empty clip or blank
                    // text skips onAskMia, but the menu still closes.
                    val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
                        ?.getItemAt(0)?.coerceToText(view.context)?.toString()
                    if (!text.isNullOrBlank()) onAskMia(text)
                }
                else -> return false
            }
            hide()
            return true
        }

        // The system can end the mode itself, so clearing the field here keeps status accurate.
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
        }

        // Float bounds are truncated toward zero, e.g. a left edge of 10.7 becomes 10.
        override fun onGetContentRect(mode: ActionMode, view: View, outRect: AndroidRect) {
            outRect.set(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        }
    }

    override fun showMenu(
        rect: Rect,
        onCopyRequested: (() -> Unit)?,
        onPasteRequested: (() -> Unit)?,
        onCutRequested: (() -> Unit)?,
        onSelectAllRequested: (() -> Unit)?,
    ) {
        this.rect = rect
        this.onCopyRequested = onCopyRequested
        this.onSelectAllRequested = onSelectAllRequested
        val mode = actionMode
        if (mode == null) {
            // startActionMode can return null, in which case status stays Hidden.
            actionMode = view.startActionMode(callback, ActionMode.TYPE_FLOATING)
        } else {
            // invalidate() reruns onPrepareActionMode and invalidateContentRect() reruns
            // onGetContentRect, both reading the fields just updated.
            mode.invalidate()
            mode.invalidateContentRect()
        }
    }

    override fun hide() {
        actionMode?.finish()
        actionMode = null
    }

    private companion object {
        const val ID_COPY = 1
        const val ID_ASK_MIA = 2
        const val ID_SELECT_ALL = 3
    }
}
