package fr.torrevo.ia.zenith.horizon.app.ui.screens.coda

import android.content.Context
import android.webkit.WebView

/** Factory du WebView de preview Coda. */
object CodaCanvasWebView : (Context) -> WebView {
    /**
     * Each call builds a new WebView with default settings, so JavaScript stays disabled.
     */
    override fun invoke(ctx: Context) = WebView(ctx)
}
