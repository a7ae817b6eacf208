package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import android.webkit.WebView
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock

/** Charge le code du bloc en HTML dans le WebView de preview Coda. */
class CodaCanvasLoadHtml(private val block: CodeBlock) : (WebView) -> Unit {
    override fun invoke(it: WebView) {
        // With a null base URL the page gets "about:blank" as its base, so relative links in the
        // code cannot resolve.
        it.loadDataWithBaseURL(null, block.code, "text/html", "utf-8", null)
    }
}
