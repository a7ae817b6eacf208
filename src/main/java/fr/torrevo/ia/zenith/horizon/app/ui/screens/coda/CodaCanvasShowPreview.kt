/*
 * Callback that turns the preview on by setting the shared flag to true.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import androidx.compose.runtime.MutableState

class CodaCanvasShowPreview(private val showPreview: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPreview.value = true
    }
}
