/*
 * Callback that hides the preview by setting the shared flag to false.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import androidx.compose.runtime.MutableState

class CodaCanvasHidePreview(private val showPreview: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPreview.value = false
    }
}
