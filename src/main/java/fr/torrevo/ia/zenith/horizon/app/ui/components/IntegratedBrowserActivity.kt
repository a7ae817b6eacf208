/*
 * Opens a web page in its own activity. A top bar holds a close button and the address, and a
 * WebView fills the rest of the screen. The address is read from the extra that the companion's
 * intent() writes, so callers need to build the Intent through intent() for the key to match. The
 * WebView is created once and reused across recompositions, and Back and close both run through
 * the same activity.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaIATheme

/** Navigateur intégré : ouvre l'adresse reçue dans une WebView, avec un bouton pour fermer. */
class IntegratedBrowserActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, not null, so the title Text and loadUrl always
        // get a String.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        setContent {
            MiaIATheme {
                // safeDrawing insets keep the bar and the page clear of the status bar, the
                // navigation bar and display cutouts.
                Surface(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing), color = MaterialTheme.colorScheme.background) {
                    Column {
                        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = { finish() }) { Icon(Icons.Filled.Close, contentDescription = "Fermer") }
                            // weight(1f) with a single ellipsized line stops a long address from
                            // pushing the close button off the row.
                            Text(url, modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        // remember keeps one WebView across recompositions, so loadUrl runs only
                        // when the view is created. If the activity itself is recreated, a new
                        // WebView loads the address again from the start.
                        val webView = remember {
                            WebView(this@IntegratedBrowserActivity).apply {
                                // With a WebViewClient set, links open inside this WebView instead
                                // of being handed to another app.
                                webViewClient = WebViewClient()
                                loadUrl(url)
                            }
                        }
                        // Back goes back in the page history first, then closes the browser.
                        BackHandler { if (webView.canGoBack()) webView.goBack() else finish() }
                        // The factory returns the remembered instance, so AndroidView shows the
                        // same view that the BackHandler controls.
                        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * This is the only way outside the class to set the private EXTRA_URL key that onCreate
         * reads.
         */
        fun intent(context: Context, url: String): Intent =
            Intent(context, IntegratedBrowserActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
