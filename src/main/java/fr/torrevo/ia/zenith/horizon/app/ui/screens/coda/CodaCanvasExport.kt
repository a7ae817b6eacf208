/*
 * Callback that passes a code block's text to exportCode, using the default file name of the
 * block's language.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import android.content.Context
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock

class CodaCanvasExport(private val context: Context, private val block: CodeBlock, private val lang: CodaLangConfig.Lang) : () -> Unit {
    override fun invoke() {
        exportCode(context, block.code, lang.fileName)
    }
}
