package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient qui intercepte le retour XPay : dès que l'URL porte un paramètre `token`,
 * transmet token, PayerID et plan, et bloque le chargement de l'URL.
 */
class XPayReturnClient(
    private val onReturn: (
        token: String,
        payerId: String?,
        plan: String?,
    ) -> Unit,
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // URLs without a token return false, so the WebView loads them normally.
        val token = uri.getQueryParameter("token") ?: return false
        // PayerID and plan are null when absent. Query parameter names are case-sensitive.
        onReturn(token, uri.getQueryParameter("PayerID"), uri.getQueryParameter("plan"))
        return true
    }
}
